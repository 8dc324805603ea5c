/*
 * Loads one point-of-sale goods order and shows it. The cinemaId, cinemaLinkId and holdId intent
 * extras go to a background web-service call, and the XML reply is parsed into a GoodsHoldDetail.
 * On success, showListView fills the goods list, total, order number, pickup password, date,
 * coloured status label and two 80x80 code images. Tapping either image opens a dialog with a
 * 300x300 version of the same code. barCodeContent is the state shared between the load and the
 * click handlers.
 */
package org.obnotra.user.orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.Good;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.util.BarcodeCreater;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

 /**
 *
 * @category Activity
 *
 */
public class UserPosOrderInfoActivity extends ActivityEx 
{

    // Fields - Internal
	private static final Logger LOGGER = LoggerFactory.getLogger("CinemaGoodsOrderInfoActivity");
	// Static fields
	private static final String CINEMA_GOODS_ORDER_STATUS_TAKEN = "Y"; //已取 
	/**
	 * The status codes are compared with the holdDetail "status" attribute; any other value leaves
	 * the status label as the layout set it.
	 */
	private static final String CINEMA_GOODS_ORDER_STATUS_CANCEL = "C";  //已退
	private static final String CINEMA_GOODS_ORDER_STATUS_NOT_TAKEN = "N";  //未取
	
	// Fields - View
    private TextView allCinemaGoodsTotalTextView;
    private TextView cinemaGoodsOrderStatusTextView;
    private TextView cinemaGoodsOrderDateTextView;
    private TextView cinemaGoodsOrderPassTextView;
    private TextView cinemaGoodsNumTextView;
    private ListView listView;
    private Button userGoodsOrdersInfoBackBt;
    private TextView cinemaGoodsOrderTitleTv;
    private Button barCodeForSaleOrder;
    private TextView warningTips;
    private ImageView barCode;
    private ImageView qrCode;
    /**
     * Set to the order id by showListView. The click handlers read it at tap time, so a dialog
     * encodes whatever it holds at that moment.
     */
    private String barCodeContent = "";
    
    @Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.user_pos_order_info);
		// Views are looked up before the load starts, because onPostExecute writes into them.
		intComponent();
		 
		// get intent from previous
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String cinemaId = bundle.getString("cinemaId"); 
		String cinemaLinkId = bundle.getString("cinemaLinkId");
		String holdId = bundle.getString("holdId");
		// The request runs asynchronously, so onCreateEx returns before any data is shown.
		processDataAndShowView(cinemaId,cinemaLinkId,holdId);
	}

	public void intComponent() {
		warningTips = (TextView) findViewById(R.id.warningTips);
		qrCode  = (ImageView) findViewById(R.id.qrCode); 
		barCode = (ImageView) findViewById(R.id.barCode);
		qrCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The QR image is regenerated at 300x300 from barCodeContent, rather than
					// scaling the 80x80 thumbnail.
					CommonMethod.showDialogForBarCode(UserPosOrderInfoActivity.this, R.layout.bar_code_dialog_layout,
							BarcodeCreater
									.creatBarcode(getApplicationContext(), barCodeContent,
											300, 300, false,BarcodeFormat.QR_CODE), "二维码");
			}
		});
		barCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					CommonMethod.showDialogForBarCode(UserPosOrderInfoActivity.this, R.layout.bar_code_dialog_layout,
							BarcodeCreater
									.creatBarcode(getApplicationContext(), barCodeContent,
											300, 300,false,BarcodeFormat.CODE_128), "条形码");
			}
		});
		
		listView = (ListView) findViewById(R.id.cinemaGoodsOrderInfoListView);
		
		////// Init Title
		cinemaGoodsOrderTitleTv=(TextView)findViewById(R.id.title_lay_style3_title);
		cinemaGoodsOrderTitleTv.setText(getApplicationContext().getResources().getString(R.string.cinema_goods_order_info));
		
		userGoodsOrdersInfoBackBt=(Button)findViewById(R.id.title_lay_style3_backBt);
		userGoodsOrdersInfoBackBt.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
		allCinemaGoodsTotalTextView = (TextView) findViewById(R.id.allCinemaGoodsTotal);
		cinemaGoodsNumTextView = (TextView) findViewById(R.id.CinemaGoodsOrderNum);
		cinemaGoodsOrderDateTextView = (TextView) findViewById(R.id.cinemaGoodsOrderDateTextView);
		cinemaGoodsOrderStatusTextView = (TextView) findViewById(R.id.cinemaGoodsOrderStatus);
		cinemaGoodsOrderPassTextView= (TextView) findViewById(R.id.cinemaGoodsOrderPassTextView);
	
		barCodeForSaleOrder=(Button)findViewById(R.id.title_lay_style3_submitBt);
		// The title layout's submit button is hidden on this screen.
		barCodeForSaleOrder.setVisibility(View.GONE);
	}

	public void showListView(final ListView argListView,final GoodsHoldDetail argGoodsHoldDetail) {
		List<HashMap<String, Object>> listData = getListData(argGoodsHoldDetail);
		SimpleAdapter simpleAdapter = getAdpaterForCinemaGoodsInfo(listData);
		argListView.setAdapter(simpleAdapter);
		// The total is the raw "total" attribute string after a currency prefix, with no number
		// formatting.
		allCinemaGoodsTotalTextView.setText("总计:￥"+ argGoodsHoldDetail.getTotal());
		cinemaGoodsNumTextView.setText("订单号："+argGoodsHoldDetail.getId());
		// Sets the content used by both thumbnails and by later taps on them.
		barCodeContent=argGoodsHoldDetail.getId();
		barCode.setImageBitmap(BarcodeCreater.creatBarcode(
				getApplicationContext(), barCodeContent, 80, 80,
				false, BarcodeFormat.CODE_128));
		qrCode
		.setImageBitmap(BarcodeCreater.creatBarcode(
				getApplicationContext(), barCodeContent, 80, 80,
				false, BarcodeFormat.QR_CODE));
		cinemaGoodsOrderPassTextView.setText("取货密码："+argGoodsHoldDetail.getPass());
		cinemaGoodsOrderDateTextView.setText((argGoodsHoldDetail.getDatetime()));
		String status = argGoodsHoldDetail.getStatus();
		// The status string picks the label, its colour and whether the warning tip is shown; only
		// the not-taken state shows the warning.
		if(CINEMA_GOODS_ORDER_STATUS_TAKEN.equals(status)){
			cinemaGoodsOrderStatusTextView.setText("(已取)");
			cinemaGoodsOrderStatusTextView.setTextColor( getResources().getColor(R.color.green));
			this.warningTips.setVisibility(View.GONE);
			}
		else if(CINEMA_GOODS_ORDER_STATUS_NOT_TAKEN.equals(status)){
			cinemaGoodsOrderStatusTextView.setText("(未取)");
			cinemaGoodsOrderStatusTextView.setTextColor( getResources().getColor(R.color.red));
			this.warningTips.setVisibility(View.VISIBLE);
			}
		else if(CINEMA_GOODS_ORDER_STATUS_CANCEL.equals(status)){
			cinemaGoodsOrderStatusTextView.setText("(已退)");
			cinemaGoodsOrderStatusTextView.setTextColor(getResources().getColor(R.color.lightyellow));
			this.warningTips.setVisibility(View.GONE);
		}	
	}

	/*
	 * get data from web service 
	 */
	public void processDataAndShowView(final String argCinemaId, final String argCinemaLinkId,final String argHoldId) {
		new AsyncProgressiveTask<Void, GoodsHoldDetail>(UserPosOrderInfoActivity.this) {
			@Override
			protected GoodsHoldDetail doInBackground(Void... params) throws Exception {
				// The progress text is published before the network call, so it is visible while
				// the call blocks.
				publishProgress("正在加载 . . .");
				Object resultObject = WebService.qryPosHoldOrder(argCinemaId, argCinemaLinkId, argHoldId);
				LOGGER.debug("Response from [cinemaGoodsOrderInfo] : {}", resultObject);
				// Parsing also runs off the UI thread; onPostExecute receives the parsed object,
				// or null if the reply has no data element.
				return paramCinemaGoodsOrderInfoObject(resultObject);
			}
			@Override
			protected void onPostExecute(final GoodsHoldDetail argGoodsHoldDetail) {
				dismissProgressDialog();
				// A result attribute of "0" means success. A null object or any other result shows
				// a long toast, which adds the server message when an object exists.
				if (argGoodsHoldDetail == null || !("0".equals(argGoodsHoldDetail.getResult()))) {
					CommonMethod.showToast(getApplicationContext(), "数据出错!\n"
							+ (argGoodsHoldDetail == null ? "" : argGoodsHoldDetail.getMessage()), "long");
				} else 
					showListView(listView,argGoodsHoldDetail);
			}
		}.execute();
	}

	/*
	 * get view for listView
	 */
	public SimpleAdapter getAdpaterForCinemaGoodsInfo(List<HashMap<String, Object>> argListData) {

		// The key array and the view-id array pair up by position, and the keys must match those
		// written in getListData.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, argListData, R.layout.user_pos_order_info_item,
				
				new String[] { "cinemaGoodName", "cinemaGoodCount", "cinemaGoodPrice", "cinemaGoodTotal" }, 
				new int[] { R.id.cinemaGoodName, R.id.cinemaGoodCount, R.id.cinemaGoodPrice, R.id.cinemaGoodTotal });
		return simpleAdapter;
	}

	/*
	 * get data for listView
	 */
	public List<HashMap<String, Object>> getListData(GoodsHoldDetail argGoodsHoldDetail) {
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

		List<Good> goodList = argGoodsHoldDetail.getListGood();
		
		// Builds one map per good, in the order the goods appear in the XML.
		for (int i = 0; i < goodList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// attributes of cinemaGoodsOrder	
			map.put("cinemaGoodName", goodList.get(i).getName());
			// The count is stored as the parsed attribute value, while price and total get a
			// currency sign, so price "12.5" shows as "￥12.5".
			map.put("cinemaGoodCount", goodList.get(i).getCount());
			map.put("cinemaGoodPrice", "￥" + goodList.get(i).getPrice());
			map.put("cinemaGoodTotal", "￥" + goodList.get(i).getTotal());
			listData.add(map);
		}

		return listData;
	}

	/*
	 * get the GoodsHoldDetail with parsing the XML of cinema's goods info get from wen service 
	 */ 
	public static GoodsHoldDetail paramCinemaGoodsOrderInfoObject(Object resultObject) throws XmlPullParserException,
			IOException {
		// Walks the pull-parser events once. A data start tag creates the detail with result and
		// message. A holdDetail start tag fills the order fields and opens a fresh goods list.
		// Each good start tag builds a Good, which is appended at its end tag. The list is
		// attached at the holdDetail end tag. For example, a data element holding a holdDetail
		// with two good children yields a detail with two goods.
		XmlPullParser parser = Xml.newPullParser();
		StringReader readShow = new StringReader(resultObject.toString());
		GoodsHoldDetail goodsHoldDetail = null;
		List<Good> listGoods = null;
		Good good = null;
		try {
			parser.setInput(readShow);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("data".equals(parser.getName())) {
						goodsHoldDetail = new GoodsHoldDetail();
						goodsHoldDetail.setResult(parser.getAttributeValue(null, "result"));
						goodsHoldDetail.setMessage(parser.getAttributeValue(null, "message"));
					}
					if ("holdDetail".equals(parser.getName())) {
						// Expects holdDetail to sit inside data, because goodsHoldDetail is
						// created only by the data tag.
						goodsHoldDetail.setId(parser.getAttributeValue(null,"id"));
						goodsHoldDetail.setDatetime(parser.getAttributeValue(null,"datetime"));
						goodsHoldDetail.setUser(parser.getAttributeValue(null,"user"));
						goodsHoldDetail.setWorkstation(parser.getAttributeValue(null,"workstation"));
						goodsHoldDetail.setTotal(parser.getAttributeValue(null,"total"));
						goodsHoldDetail.setStatus(parser.getAttributeValue(null,"status"));
						goodsHoldDetail.setPass(parser.getAttributeValue(null,"pass"));
						// A new list is opened for each holdDetail, so goods from one order are
						// never mixed with another.
						listGoods = new ArrayList<Good>();
					} 
					if ("good".equals(parser.getName())) {
						good=new Good();
						good.setId(parser.getAttributeValue(null,"id"));
						good.setName(parser.getAttributeValue(null,"name"));
						good.setPrice(parser.getAttributeValue(null,"price"));
						good.setCount(parser.getAttributeValue(null,"count"));
						good.setTotal(parser.getAttributeValue(null,"total"));
					} 
					break;
				case XmlPullParser.END_TAG:
					// A good is kept only while a holdDetail list is open; a good element outside
					// holdDetail is dropped.
					if ("good".equals(parser.getName())&&good!=null && listGoods != null) {
						listGoods.add(good);
						good=null;
					}	
					if ("holdDetail".equals(parser.getName())&& listGoods != null&&goodsHoldDetail!=null) {
						// The list is attached only when holdDetail closes, so the goods reach the
						// detail at that point.
						goodsHoldDetail.setListGood(listGoods);
						listGoods=null;
					}
					break;
				}
				eventType = parser.next();
			}
			readShow.close();
			// Returns null when no data element was seen.
			return goodsHoldDetail;
		} finally {
			// Closing in finally also releases the reader when parsing throws.
			if (readShow != null) {
				readShow.close();
			}
		}
	}
}
