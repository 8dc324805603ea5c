/*
 * Shows a cinema's sale-goods categories and collects the goods the user picks before handing them
 * to the payment screen. On creation it reads the Goods passed under the intent extra "goods" and
 * the card data held by GlobalVariable, wires the title bar, and starts a background query whose
 * XML reply is parsed by the DOM overload of parseCinemaXML. A reply with result "0", a non-empty
 * category list and a stored card relation produces a CinemaPosListAdapter, which writes the
 * user's choices into the public listGood. Submit drops zero-quantity entries and forwards the
 * rest inside the same Goods object.
 */
package org.obnotra.pos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Good;
import org.obnotra.object.Goods;
import org.obnotra.object.GoodsClass;
import org.obnotra.object.GoodsClasses;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ListActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 影院全部出售的商品分类 
 */
public class CinemaPosActivity extends ListActivityEx implements View.OnClickListener {
	
	/** 日志 */
    private static final Logger LOGGER = LoggerFactory.getLogger("CinemaGoodsActivity");
	/** 影院商品一分类action */
	public static CinemaPosActivity cinemaGoodsActivity;
	/** 返回按钮 **/
	private Button cinemaForSaleBack;
	/** 标题 **/
	private TextView cinemaForSaleTitleTv;
	/** 提交按钮 **/
	private Button cinemaForSaleSubmit;
	
	/** 全部赏品分类 */
	private GoodsClasses goodsClasses = null;
	
	/** 选中的商品列表 */
	public List<Good> listGood = new ArrayList<Good>();
	
	/** 商品信息 */
	private Goods goods = null;
	
	/** 本地记录的会员卡 */
	private CardRelation memberCard = null;
	
	/** 选中的会员卡 */
	private MemberCardInfo selectedCardInfo = null;
	
	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.cinema_pos);
		// Published in a static field so other code can reach the live screen; it always points at
		// the most recently created instance.
		cinemaGoodsActivity = this;
		initData();
	}
	
	/** 页面布局数据加载 */
	private void initData() {
		// The launching intent must supply a Goods under "goods": its cinema ids drive the query
		// and it later carries the chosen items, so a missing extra makes its first use in the
		// background task throw.
		goods = (Goods) getIntent().getSerializableExtra("goods");
		selectedCardInfo = GlobalVariable.sharedGlobal(this).getMemberCardInfo();
		// Only memberCard gates the list, since initListView refuses to build the adapter when it
		// is null; selectedCardInfo is only exposed through getselectedCard.
		memberCard = GlobalVariable.sharedGlobal(this).getCardRelation();
				
		cinemaForSaleBack = (Button) findViewById(R.id.title_lay_style3_backBt);
		cinemaForSaleBack.setOnClickListener(this);
		
		cinemaForSaleSubmit = (Button) findViewById(R.id.title_lay_style3_submitBt);
		cinemaForSaleSubmit.setOnClickListener(this);
		
		cinemaForSaleTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		cinemaForSaleTitleTv.setText(getApplicationContext().getResources().getString(R.string.cinema_goods));
		//加载商品分类
		getPosGoodsClass();
	}
	
	/** 获取商品分类列表 */
	private void getPosGoodsClass() {
		new AsyncProgressiveTask<Void, GoodsClasses>(this) {
			@Override
			protected GoodsClasses doInBackground(Void... voids) throws Exception {
				publishProgress("正在加载 . . .");
				Object resultObject = WebService.qryPosGoodsClass(goods.getCinemaId(), goods.getCinemaLinkId());
				LOGGER.debug("Response from [qryPosGoodsClass] : {}", resultObject);
				publishProgress("加载成功. . .");
				// The DOM overload returns null only when the service returned null, which the
				// check below treats like a cinema with no goods.
				return parseCinemaXML(resultObject, "DOM");
			}
			@Override
			protected void onPostExecute(GoodsClasses _goodsClasses) {
				goodsClasses = _goodsClasses;
				// Success needs a parsed object whose result attribute is exactly "0"; DOM
				// getAttribute gives an empty string for a missing attribute, so such a reply also
				// falls to the toast.
				if (goodsClasses != null && goodsClasses.getResult().equals("0")) {
					initListView();
				} else {
					CommonMethod.showToast(getApplicationContext(), "该影院暂无卖品！", "long");
				}
				// Runs on both branches so the loading indicator is dismissed whether or not the
				// list was built.
				dismissProgressDialog();
			}
		}.execute();
	}

	/** 加载列表 **/
	private void initListView() {
		//如果不为空值
		if (goodsClasses != null && goodsClasses.getGoodsClassList() != null && !goodsClasses.getGoodsClassList().isEmpty()) {
			//获取选中的会员卡
			if (memberCard != null) {
				// The adapter receives the cinema ids and the card's facade code, and fetches each
				// category's goods itself the first time it draws that row.
				CinemaPosListAdapter adapter = new CinemaPosListAdapter(this,goodsClasses, goods.getCinemaId(), goods.getCinemaLinkId(), memberCard.getCardFacadeCd());
				setListAdapter(adapter);
			} else {
				CommonMethod.showToast(getApplicationContext(), "会员卡基本信息不能为空...", "long");
			}
		} else {
			CommonMethod.showToast(getApplicationContext(), "影院暂无卖品...", "long");
		}
	
	}
	
	/**
	 * 商品分类响应数据解析
	 * 
	 * @param cinemaDataString 商品分类字符串
	 * @return 商品分类信息
	 */
	public static GoodsClasses parseCinemaXML(Object cinemaDataString)
			throws XmlPullParserException, IOException {
		XmlPullParser xmlParser = Xml.newPullParser();
		// A null argument fails here with a NullPointerException from toString, unlike the DOM
		// overload, which returns null.
		StringReader readShow = new StringReader(cinemaDataString.toString());
		GoodsClass goodsClass = null; //赏品分类项
		List<GoodsClass> goodsClassList = null; // 赏品分类
		GoodsClasses tempGoodsClasses = null; // 临时分类信息
		try {
			xmlParser.setInput(readShow);
			// The first event is always START_DOCUMENT, so the containers exist before any tag is
			// seen and the returned object is never null.
			for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					tempGoodsClasses = new GoodsClasses();
					goodsClassList = new ArrayList<GoodsClass>();
					break;
				case XmlPullParser.START_TAG:
					// 返回顶层信息
					if ("data".equals(xmlParser.getName())) {
						tempGoodsClasses.setResult(xmlParser.getAttributeValue(null, "result")); // 返回信息正常或异常标识
						tempGoodsClasses.setMessage(xmlParser.getAttributeValue(null, "message")); // 返回信息提示信息
					}
					// 具体商品分类项
					if ("goodsClass".equals(xmlParser.getName())) {
						goodsClass = new GoodsClass(); 
						goodsClass.setGoodsClass(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// 完成读取商品分类项
					if ("goodsClass".equals(xmlParser.getName()) 
							&& goodsClassList != null && goodsClass != null) {
						goodsClassList.add(goodsClass);
						goodsClass = null;
					}
					// 完成读取商品分类列表
					if ("data".equals(xmlParser.getName()) 
							&& tempGoodsClasses != null && goodsClassList != null) {
						// The list is attached only when data closes, and the local is cleared so
						// a repeated closing data tag cannot attach it again.
						tempGoodsClasses.setGoodsClassList(goodsClassList);
						goodsClassList = null;
					}
					break;
				}
			}
		} finally {
			if (readShow != null) {
				readShow.close();
			}
		}
		return tempGoodsClasses;
	}
	
	 /**
     * 全部卖品分类 数据解析
     * 
     * @param argDataString 服务端返回的原始信息
     * @param argParseType 解析方式
     */
    public static GoodsClasses parseCinemaXML(Object argDataString, 
    		String argParseType) throws IOException, ParserConfigurationException, SAXException {
    	// 定义返回结果
    	GoodsClasses goodsClasses = new GoodsClasses();  // 全部商品分类信息
    	List<GoodsClass> goodsClassList = new ArrayList<GoodsClass>(); // 类别集合
    	// 生成DOM
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// 禁止DOCTYPE声明，防止外部实体解析
    	try {
    		// Rejecting any DOCTYPE keeps entity declarations out of the reply; a parser that does
    		// not know this feature throws ParserConfigurationException, which is swallowed so
    		// parsing still proceeds.
    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	} catch (ParserConfigurationException e) {
    		// 解析器不支持该特性
    	}
    	Element root = null;
		if (argDataString != null) {
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document dom = builder.parse(new ByteArrayInputStream(argDataString.toString().getBytes()));
			root = dom.getDocumentElement();            // 获取根节点\data
			// 获取商品分类
			goodsClasses.setResult(root.getAttribute("result"));
			goodsClasses.setMessage(root.getAttribute("message"));
			
			// getElementsByTagName matches every goodsClass descendant at any depth, in document
			// order.
			NodeList goodsClassNList = root.getElementsByTagName("goodsClass"); 
			for (int i = 0; i < goodsClassNList.getLength(); i++) {
				GoodsClass goodsClass = new GoodsClass();
				Node goodsClassNode = goodsClassNList.item(i);
				// 子节点
				if (goodsClassNode.getNodeType() == Node.ELEMENT_NODE) {
					Element chileNode = (Element) goodsClassNode; // 获取子节点
					goodsClass.setGoodsClass(chileNode.getFirstChild().getNodeValue());
				}
				// Each matched node yields one GoodsClass, so a reply without goodsClass elements
				// gives an empty list, which initListView reports as no goods.
				goodsClassList.add(goodsClass);
			}
			// 添加到卖品集合
			goodsClasses.setGoodsClassList(goodsClassList);
		} else {
			// Null input gives null rather than an empty result; onPostExecute shows it as the
			// no-goods toast.
			return null;
		}
		return goodsClasses;
    }

	@Override
	public void onClick(View v) {
		//结束当前activity
		if (v == cinemaForSaleBack)
			this.finish();
		if (v == cinemaForSaleSubmit)
			gotoPayGoodsActivity();
	}
	
	/** 跳转到支付界面 */
	private void gotoPayGoodsActivity() {
		// Entries with selected quantity 0 are removed in place, and i is stepped back after each
		// removal so the element shifted into slot i is checked too. For example [A:0, B:0, C:2]
		// removes A at i=0, checks B again at i=0 and removes it, then keeps C.
		for (int i = 0; i < listGood.size(); i++) { 
			if (listGood.get(i).getSelectNum().equals(0) ) { 
				listGood.remove(i); 
				i--;
			}
		}
		// The filtered list rides on the same Goods received at creation, so the payment screen
		// gets the cinema data with the picks; the removals above also shrink listGood itself.
		if (listGood.size() > 0) {
			goods.setListGoods(listGood);
			Intent intent = new Intent();
			intent.putExtra("goods", goods);
			intent.setClass(this, CinemaPosPayActivity.class);
			startActivity(intent);
		} else {
			CommonMethod.showToast(getApplicationContext(), "请选择商品！", "long");
		}
	}

	/** 获取当前使用的会员卡 **/
	public MemberCardInfo getselectedCard() {
		return selectedCardInfo;
	}
}
