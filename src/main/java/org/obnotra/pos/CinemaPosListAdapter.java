/*
 * Draws one expandable row per goods category and, the first time each row is drawn, fetches that
 * category's goods in the background and appends one line per good with a quantity gallery from 0
 * to 20. Rows are built once per position and kept in rowViews, so convertView is ignored and each
 * category is queried only once for the adapter's lifetime. Choosing a quantity stores it on the
 * Good and records the Good in the hosting screen's public listGood, which that screen later
 * filters and sends to payment. The hosting activity must be CinemaPosActivity or
 * CinemaPosNewActivity.
 */
package org.obnotra.pos;

import android.app.Activity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.WelcomeActivity;
import org.obnotra.generic.R;
import org.obnotra.object.Good;
import org.obnotra.object.Goods;
import org.obnotra.object.GoodsClass;
import org.obnotra.object.GoodsClasses;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.PosDataParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 影院出售的商品适配器类
* 
*/
public class CinemaPosListAdapter extends BaseAdapter {
	
	/** logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(WelcomeActivity.class);
	
	/** viewList 数据集合 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	/** 布局填充器 */
	private LayoutInflater mInflater;
	/** 页面 */
	private Activity activity;
	/** 商品分类数据列表 */
	private GoodsClasses listGoodsClasses;
	/** 影院编号 */
	private String cinemaId;
	/** 影院排序编号 */
	private String cinemaLinkId;
	/** 选中会员卡代码 */
	private String cardFacadeCd;
	
	/**
	 * Highest quantity offered; the constructor turns it into the strings "0" to "20", 21 entries
	 * because the loop bound is inclusive.
	 */
	private int cout = 20;
	
	/**
	 * Shared by every quantity gallery; index i holds the text of i, so a selected gallery
	 * position equals the chosen quantity.
	 */
	private List<String> numList = new ArrayList<String>();
	
	/**
	 * 初始化商品分类列表
	 * 
	 * @param argActivity
	 *            页面活动
	 * @param argListGoodsClasses
	 *            商品分类列表
	 * @param argCinemaId
	 *            影院编号
	 * @param argCinemaLinkId
	 *            影院排序编号
	 * @param argCardFacadeCd
	 *            选中会员卡代码
	 */
	public CinemaPosListAdapter(Activity argActivity, GoodsClasses argListGoodsClasses, String argCinemaId, 
			String argCinemaLinkId, String argCardFacadeCd) {
		mInflater = LayoutInflater.from(argActivity);
		activity = argActivity;
		listGoodsClasses = argListGoodsClasses;
		cinemaId = argCinemaId;
		cinemaLinkId = argCinemaLinkId;
		cardFacadeCd = argCardFacadeCd;
		for (int i=0; i<=cout; i++) {
			numList.add(String.valueOf(i));
		}
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Assumes a non-null category list; CinemaPosActivity only creates the adapter when that
		// list is non-empty.
		return listGoodsClasses.getGoodsClassList().size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return listGoodsClasses.getGoodsClassList().get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 生成商品分类行视图，每个位置的视图只创建一次并缓存。
	 * 
	 * @param position
	 *            item position to inflate
	 * @param convertView
	 *            unused; cached rows are returned instead
	 * @return A view, a row for a goods class
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused by position from this cache instead of recycling convertView; without it
		// each redraw would start another goods query and rebuild the galleries, dropping the
		// quantities already shown.
		View v = rowViews.get(position);
		final ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			v = mInflater.inflate(R.layout.cinema_pos_item, null);
			v.setLayoutParams(p);
			holder.cinemaGoodsItemGoodsClassName = (TextView) v.findViewById(R.id.cinemaGoodsItem_goodsClassName);
			holder.cinemaGoodsItemShowImage = (ImageView) v.findViewById(R.id.cinemaGoodsItem_showImage);
			holder.cinemaGoodsItemShowLoading = (LinearLayout) v.findViewById(R.id.cinemaGoodsItem_showLoading);
			holder.cinemaGoodsItemShowLay= (LinearLayout) v.findViewById(R.id.cinemaGoodsItem_showLay);
			holder.cinemaGoodsItemRel = (RelativeLayout) v.findViewById(R.id.cinemaGoodsItemRel);
			// The tag holds the expand state read by the click listener; rows start open so goods
			// appear as soon as they load.
			holder.cinemaGoodsItemRel.setTag("open");
			
			holder.cinemaGoodsItemGoodsClassName.setText(listGoodsClasses.getGoodsClassList().get(position).getGoodsClass());
			
			// Called only when the row is first created, so each category's goods are requested
			// once.
			getGoodsAction(holder.cinemaGoodsItemShowLoading, holder.cinemaGoodsItemShowLay, position);
			
			holder.cinemaGoodsItemRel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closing hides both the loading area and the goods list; reopening shows only
					// the list and leaves the loading area hidden.
					if (holder.cinemaGoodsItemRel.getTag().equals("open")) {
						holder.cinemaGoodsItemShowLoading.setVisibility(View.GONE);
						holder.cinemaGoodsItemShowLay.setVisibility(View.GONE);
						holder.cinemaGoodsItemRel.setTag("close");
						holder.cinemaGoodsItemShowImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.turn_right_white));
					} else {
						holder.cinemaGoodsItemShowLay.setVisibility(View.VISIBLE);
						holder.cinemaGoodsItemRel.setTag("open");
						holder.cinemaGoodsItemShowImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.turn_down_white));
					}
				}
			});
			rowViews.put(position, v);
		}
		return v;
	}
	
	/** 查询相关商品 */
	private void getGoodsAction(final LinearLayout loadingLay, final LinearLayout showLay, int position) {
		// The category name is captured before the task starts and is the filter passed to
		// PosDataParser.qryPosGoods with the cinema ids, with null as the third argument.
		final String goodsClassName =  listGoodsClasses.getGoodsClassList().get(position).getGoodsClass();
		new AsyncTaskEx<Void, Void, Goods>(activity) {
			/**
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Goods doInBackground(Void... params) throws Exception {
				return PosDataParser.qryPosGoods(cinemaId, cinemaLinkId, null, goodsClassName);
			}
			/**
			 * @see android.os.AsyncTask#onPostExecute(Object)
			 */
			@Override
			protected void onPostExecute(Goods goods) {
				// A null result is only logged, so the row keeps its loading area and gets no
				// goods.
				if (goods != null) {
					initItemView(loadingLay, showLay, goods);
				} else {
					LOGGER.debug("error:[qryPosGoods]cinemaId:{};goodsClassName:{}", cinemaId, goodsClassName);
				}
			}
		}.execute();
	}
	
	/** 具体商品子类 **/
	private void initItemView(final LinearLayout loadingLay, LinearLayout showLay, final org.obnotra.object.Goods goods) {
		// The loading area is hidden first; each good then gets its own inflated line with a fresh
		// NumberAdapter over the shared numList, appended to showLay in the order of the returned
		// list.
		loadingLay.setVisibility(View.GONE);
		for (int i = 0; i < goods.getListGoods().size(); i++) {
			// Copied into a final local so each listener refers to its own good rather than the
			// loop variable.
			final int position = i;
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			View goodView = mInflater.inflate(R.layout.cinema_pos_item_view, null);
			goodView.setLayoutParams(p);
			CustomGallery goodNumGallery = (CustomGallery) goodView.findViewById(R.id.listGoodsNumGallery);
			TextView goodName = (TextView) goodView.findViewById(R.id.listGoodsNameTv);
			TextView goodPrice = (TextView) goodView.findViewById(R.id.listGoodsPriceTv);
			goodName.setText(goods.getListGoods().get(i).getName());
			String pp = goods.getListGoods().get(i).getSellPrice();
			goodPrice.setText("￥"+pp);
			final NumberAdapter nAdapter = new NumberAdapter(activity, numList);
			goodNumGallery.setAdapter(nAdapter);
			
			goodNumGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the gallery position, which equals the quantity because numList
					// holds "0" at index 0 up to "20" at index 20; position 3 means 3 items.
					goods.getListGoods().get(position).setSelectNum(arg2);
					// Records the choice in the selected-goods list of the screen that shows this
					// adapter.
					actionForSelect(goods.getListGoods().get(position));
					nAdapter.notifyDataSetChanged(arg2);
				}
		
				public void onNothingSelected(AdapterView<?> arg0) {
						
				}
			});
			showLay.addView(goodView);
		}
	}
	
	/** 选择服务 **/
	private void actionForSelect(Good argGood) {
		// Picks the hosting screen's list by type; any other Activity fails the cast to
		// CinemaPosNewActivity with a ClassCastException.
		List<org.obnotra.object.Good> listGood = activity instanceof CinemaPosActivity
				? ((CinemaPosActivity) activity).listGood : ((CinemaPosNewActivity) activity).listGood;
		// Both branches end the same way: a Good whose id is already listed replaces that entry,
		// otherwise it is appended, even with quantity 0, so zero entries can remain until submit
		// removes them. For example, picking 2 then 0 for the same good leaves one entry whose
		// quantity is 0.
		if (!listGood.isEmpty() || argGood.getSelectNum() == 0) {
			for (int i = 0; i < listGood.size(); i++) { 
				if (listGood.get(i).getId().equals(argGood.getId()) ) { 
					listGood.set(i, argGood);
					return;
				}
			}
			listGood.add(argGood);
		} else {
			listGood.add(argGood);
		}
	}
	
	/**
	 * 影院商品信息列表响应数据
	 * 
	 * @param xmlObject 商品列表字符串
	 * @return 商品列表
	 */
	private org.obnotra.object.Goods posGoodsDataParser(Object xmlObject)
			throws XmlPullParserException, IOException {
		// Pull-parser reading of a goods reply: data creates the result holder, goods starts the
		// list, each good is filled from its attributes and added on its closing tag, and the list
		// is attached when goods closes.
		XmlPullParser xmlParser = Xml.newPullParser();
		StringReader readShow = new StringReader(xmlObject.toString());
		org.obnotra.object.Goods tempGoodsList = null; // 临时所有商品信息
		List<Good> goodsList = null; // 商品集合
		Good goods = null; // 商品对象
		try {
			xmlParser.setInput(readShow);
			//解析
			for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 返回顶层信息
					if ("data".equals(xmlParser.getName())) {
						tempGoodsList = new org.obnotra.object.Goods();
						/** 返回信息正常或异常标识 **/
						tempGoodsList.setResult(xmlParser.getAttributeValue(null, "result")); 
						/** 返回信息提示信息 **/
						tempGoodsList.setMessage(xmlParser.getAttributeValue(null, "message")); 
					}
					
					// 类型标识
					if ("goods".equals(xmlParser.getName())) {
						// A good seen before any goods start tag has no list to join and is
						// dropped on its closing tag.
						goodsList = new ArrayList<Good>(); 
					}
					
					// 具体项目列表项
					if ("good".equals(xmlParser.getName())) {
						goods = new Good();
						/** 商品ID **/
						goods.setId(xmlParser.getAttributeValue(null, "id"));
						/** 商品名字 **/
						goods.setName(xmlParser.getAttributeValue(null, "name"));
						/** 商品销售价 **/
						goods.setSellPrice(xmlParser.getAttributeValue(null, "sellPrice"));
						/** 普通会员折扣价 **/
						goods.setDiscountPrice(xmlParser.getAttributeValue(null, "discountPrice"));
						/** 是否有组合商品标识 **/
						goods.setCompound(xmlParser.getAttributeValue(null, "compound"));
						/** 库存量 **/
						goods.setStock(xmlParser.getAttributeValue(null, "stock"));
						/** 默认选中值0 **/
						goods.setSelectNum(0);
					}
					break;
				case XmlPullParser.END_TAG:
					// 完成读取项目列表中的具体项
					if ("good".equals(xmlParser.getName())
							&& goods != null && goodsList != null) {
						goodsList.add(goods);
						goods = null;
					}
					// 完成读取项目信息
					if ("goods".equals(xmlParser.getName()) && goodsList != null && tempGoodsList != null) {
						tempGoodsList.setListGoods(goodsList);
						goodsList = null;
					}
					break;
				}
			}
		} finally {
			if (readShow != null) {
				readShow.close();
			}
		}
		// Null when the reply has no data element; result and message are null when their
		// attributes are absent, since getAttributeValue returns null for a missing attribute.
		return tempGoodsList;
	}
	
	/**
	 * Holds a row's child views; the row's click listener captures it directly instead of reading
	 * it from a view tag, since rows are never recycled.
	 */
	static class ViewHolder {
		TextView cinemaGoodsItemGoodsClassName;
		ImageView cinemaGoodsItemShowImage;
		LinearLayout cinemaGoodsItemShowLoading;
		LinearLayout cinemaGoodsItemShowLay;
		RelativeLayout cinemaGoodsItemRel;
	}
}
