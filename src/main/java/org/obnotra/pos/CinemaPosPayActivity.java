/*
 * Lets a user pay for cinema concessions either by member card or by Alipay (WAP or security).
 * Goods and the pay method arrive in the launching intent, and card data comes from the
 * GlobalVariable singleton. display() then picks the layout. The member-card path first fetches a
 * hold price in the background, then on submit gets a token and places the hold. The Alipay path
 * hands a PaymentHelper the order and receives results through the pc callback. formatePriceStr()
 * must run before any request because it builds the pipe-joined goods fields. The shared buyMark
 * flag turns the back and submit controls into a route home once a purchase succeeds.
 */
package org.obnotra.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quanonix.cbs.webservice.KsoapWebserviceUtil;
import com.quanonix.cbs.webservice.PaymentServiceWebservice;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.alipay.PaymentCallback;
import org.obnotra.alipay.PaymentHelper;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Cinema;
import org.obnotra.object.Good;
import org.obnotra.object.Goods;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Message;
import org.obnotra.object.TokenObject;
import org.obnotra.object.User;
import org.obnotra.user.UserLoginActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.PhoneHelper;
import org.obnotra.util.PhoneMessageHelper;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.OtherDataParser;
import org.obnotra.util.dataparser.PosDataParser;
import org.obnotra.util.extend.ListActivityEx;
import org.obnotra.webservice.Configure;
import org.obnotra.webservice.WebService;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("HandlerLeak")
public class CinemaPosPayActivity extends ListActivityEx implements View.OnClickListener {

	private static final Logger LOGGER = LoggerFactory.getLogger("CinemaGoodsPayActivity");
	private Activity self;
	private Button backBt;
	private Button submitBt;
	private Button query;
	private TextView totalMoney;
	private EditText phoneNumberEt;
	private LinearLayout phoneNumberLayout;
	private EditText cardPassEt;
	
	private LinearLayout cinemaGoodsPayPendingLay;
	private LinearLayout loadingLay;
	private TextView pendingInfo;
	
	private LinearLayout cinemaGoodsPaySuccessLay;
	private LinearLayout memCardPayMethodLayout;
	private LinearLayout alipayWapMethodLayout;
	private LinearLayout alipaySecurityMethodLayout;
	private LinearLayout cinemaGoodsPayFailedLay;
	
	private GoodsHoldDetail successObject;
	private TextView failedInfo;
	/**
	 * Set to true once a purchase succeeds. From then on, the back key, the back button and the
	 * submit button clear GlobalVariable and go to the home screen instead of finishing or
	 * submitting again.
	 */
	private boolean buyMark = false;
	private Goods goods = null;
	private CardRelation memberCard = null;
	private MemberCardInfo selectedCardInfo = null;
	/**
	 * This and the next four fields are pipe-joined, one entry per good, and are rebuilt by
	 * formatePriceStr().
	 */
	private String goodsIdList = null;
	private String goodsCountList = null;
	private String goodsPriceList = null;
	private String goodsCreditList;
	private String goodsAmountList;
	
	public static final int REQUEST_CODE = 101;
	/**
	 * Expected to be "memberCardPay", "alipayWapPay" or "alipaySecurityPay". display() and
	 * onClick() branch on these exact strings.
	 */
	private String payMethod = "";
	/**
	 * Assigned only in actionSubmitForAliPay(). The query button and onActivityResult() use it to
	 * poll the payment status.
	 */
	private PaymentHelper pa = null;
	/**
	 * Receives PaymentHelper results for order success, refund success, refund failure and unknown
	 * outcomes. Each handler swaps the visible layout through switchLayout().
	 */
	private PaymentCallback pc = new PaymentCallback(){
		@Override
		public void qryCallbackByOpSuccess(Object o) {
			
			// Runs once the Alipay order is confirmed. buyMark is set before parsing, so the
			// submit and back buttons lead home even if the result cannot be parsed. The success
			// layout is shown only when parsing succeeds; otherwise the failure layout is shown.
			CommonMethod.showToast(CinemaPosPayActivity.this, "下单成功！","long");
			SoapObject detail = (SoapObject)o;
			// OpResult under the InternalOpeartionInfo property holds the hold-detail XML, which
			// PosDataParser turns into the order id and pickup password.
			SoapObject table = (SoapObject)detail.getProperty("InternalOpeartionInfo");
			SoapPrimitive oprob = (SoapPrimitive)table.getProperty("OpResult");
			try {
				submitBt.setText("首页");
				buyMark = true;
				successObject = PosDataParser.fixPosMemberCardHoldParser(oprob.toString());
				showOrderDetail(successObject.getId(),successObject.getPass());
				// The SMS goes out only when the cinema's SMS identities enable "fixPos". The
				// order id doubles as the message identity.
				if(CommonMethod.isOpenSms("fixPos", CinemaDataManager.cinemaObject.getSmsIdentitys()))
					sendPhoneMessage(
							replaceAllMsg(successObject.getId(),successObject.getPass()),successObject.getId());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				switchLayout(cinemaGoodsPayFailedLay);
				failedInfo.setText(self.getResources().getString(R.string.unkown_error));
				return;
			} catch (IOException e) {
				e.printStackTrace();
				switchLayout(cinemaGoodsPayFailedLay);
				failedInfo.setText(self.getResources().getString(R.string.unkown_error));
				return;
			}
			// Reached only when parsing did not throw, because both catch blocks return after
			// showing the failure layout.
			switchLayout(cinemaGoodsPaySuccessLay);
		}
		@Override
		public void qryCallbackByRfSuccess(Object o) {
			// A refunded payment means no goods were held, so the refund notice is shown in the
			// failure layout.
			switchLayout(cinemaGoodsPayFailedLay);
			failedInfo.setText(self.getResources().getString(R.string.refund_success_pos));
			
		}
		@Override
		public void qryCallbackByRfFailed(Object o) {
			switchLayout(cinemaGoodsPayFailedLay);
			failedInfo.setText(self.getResources().getString(R.string.refund_failed_pos));
		}
		@Override
		public void qryCallbackByUnkown(Object o) {
			CommonMethod.showToast(self,self.getResources().getString(R.string.unkown_error), "short");
			switchLayout(cinemaGoodsPayFailedLay);
			failedInfo.setText(self.getResources().getString(R.string.unkown_error));
		}
	};
	private TextView memberdCardNumber;
	private TextView memberCardBlance;
	private TextView cinemaGoodsPayCardNum;
	private TextView cinemaGoodsPayGetNum;
	private TextView cinemaGoodsPayGetPass;
	private TextView cinemaGoodsPayTitleTv;
	
	@Override
	protected void onCreateEx(Bundle argSavedInstanceState) {
		// The order of the next steps matters. preInit() reads memberCard, which
		// getDataFromParent() sets. display() shows layouts that preInit() looks up.
		super.onCreateEx(argSavedInstanceState);
		self = this;
		setContentView(R.layout.cinema_pos_pay);

		getDataFromParent();

		preInit();
		
		display();
	}
	
	private void preInit(){
		memberdCardNumber = (TextView) findViewById(R.id.memberdCardNumber);
		memberCardBlance = (TextView)findViewById(R.id.memberCardBlance);
		phoneNumberEt = (EditText) findViewById(R.id.phoneNumber);
		phoneNumberLayout = (LinearLayout) findViewById(R.id.phoneNumberlayout);
		failedInfo = (TextView) findViewById(R.id.failedInfo);
		
		cinemaGoodsPayFailedLay = (LinearLayout) findViewById(R.id.cinemaGoodsPayFailedLay);
		
		cinemaGoodsPayCardNum = (TextView) findViewById(R.id.cinemaGoodsPayCardNum);
		if(memberCard != null)
			cinemaGoodsPayCardNum.setText("会员卡支付");
		cardPassEt = (EditText) findViewById(R.id.cinemaGoodsPayCardPass);
		// The password field is read-only. It is filled from the stored card relation, not typed
		// by the user.
		cardPassEt.setClickable(false);
		cardPassEt.setFocusable(false);
		cardPassEt.setEnabled(false);
		if(memberCard != null)
			cardPassEt.setText(memberCard.getCardPass());
		
		cinemaGoodsPayGetNum = (TextView) findViewById(R.id.cinemaGoodsPayGetNum);
		cinemaGoodsPayGetPass = (TextView) findViewById(R.id.cinemaGoodsPayGetPass);
		
		cinemaGoodsPaySuccessLay = (LinearLayout) findViewById(R.id.cinemaGoodsPaySuccessLay);
		memCardPayMethodLayout = (LinearLayout) findViewById(R.id.memCardPayMethodLayout);
		alipayWapMethodLayout = (LinearLayout) findViewById(R.id.alipayWapMethodLayout);
		alipaySecurityMethodLayout = (LinearLayout) findViewById(R.id.alipaySecurityMethodLayout);
		
		backBt = (Button)findViewById(R.id.title_lay_style3_backBt);
		backBt.setOnClickListener(this);
		cinemaGoodsPayTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		cinemaGoodsPayTitleTv.setText(getApplicationContext().getResources().getString(R.string.cinema_goods_pay));
		
		cinemaGoodsPayPendingLay = (LinearLayout) findViewById(R.id.cinemaGoodsPayPendingLay);
		loadingLay = (LinearLayout) findViewById(R.id.loadingLay);
		query = (Button)findViewById(R.id.query);
		query.setOnClickListener(this);
		pendingInfo = (TextView) findViewById(R.id.pendingInfo);
	}
	
	/**
	 * Called only after the hold-price query returns result "0". The total shown is the server's
	 * discounted total rather than the sum of sell prices. The submit button is wired here, so it
	 * has no listener if the price query fails.
	 */
	private void initMemberView(GoodsHoldDetail resultObject){
		submitBt = (Button)findViewById(R.id.title_lay_style3_submitBt);
		submitBt.setOnClickListener(this);
		
		memberdCardNumber.setText("卡号："+memberCard.getCardFacadeCd());
		// With flag false, conversion() shows the balance either in points or in yuan, depending
		// on the card's upgrade policy.
		memberCardBlance.setText("余额："+conversion(selectedCardInfo.getBalance(),false));
		totalMoney = (TextView)findViewById(R.id.cinemaGoodsPayTotalMoney);
		totalMoney.setText((conversion(resultObject.getTotalDiscount(),true)));
		
		SimpleAdapter simpleAdapter = listGoodsSimpleAdapter(goods);
		setListAdapter(simpleAdapter);
	}
	
	/**
	 * The Alipay total is the undiscounted sum from computeOriginalTotal(), which is the same
	 * amount later passed to PaymentHelper.
	 */
	private void initAlipayView(Goods gs){
		submitBt = (Button)findViewById(R.id.title_lay_style3_submitBt);
		submitBt.setOnClickListener(this);
	
		totalMoney = (TextView)findViewById(R.id.cinemaGoodsPayTotalMoney);
		totalMoney.setText("总计："+computeOriginalTotal()+"元");
		
		SimpleAdapter simpleAdapter = listGoodsSimpleAdapter(gs);
		setListAdapter(simpleAdapter);
		
	}
	private SimpleAdapter listGoodsSimpleAdapter(Goods goods){
		
		List<HashMap<String, Object>> listData = loadListViewData(goods);
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData, 
				R.layout.cinema_pos_pay_list_item, 
				new String[]{"name","price" , "number","total"}, 
				new int[]{R.id.goodsPayListItemName, R.id.goodsPayListItemPrice, R.id.goodsPayListItemNum, R.id.goodsPayListItemTotal});
		return simpleAdapter;
	}
	
	/**
	 * Each row shows the discount price, falling back to the sell price when the discount is null
	 * or empty. The row total is a float product. For example, discount "" with sell "12.5" and
	 * selectNum 2 gives price "￥12.5" and total "￥25.0". A null goods list yields an empty list.
	 */
	private List<HashMap<String, Object>> loadListViewData(Goods goods){
		
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
		List<Good> listGood = goods.getListGoods();
		
		if(listGood != null){
			
			for (int i = 0; i < listGood.size(); i++) {
				Good good = listGood.get(i);
				String dicPri = good.getDiscountPrice();
				if(dicPri == null || dicPri.equals("")){
					dicPri = good.getSellPrice();
				}
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", good.getName());
				map.put("price", "￥" + dicPri);
				map.put("number", "" + good.getSelectNum());
				// Float.parseFloat throws on a non-numeric price, which aborts building the whole
				// list.
				map.put("total", "￥" + Float.parseFloat(dicPri) * good.getSelectNum());
				LOGGER.debug("total:{}", ""+Float.parseFloat(dicPri) * good.getSelectNum());
				listData.add(map);
			}
			
			return listData;
		}
		return listData;
	}
	
	/**
	 * The card relation and card info come from the global singleton and may be null on the Alipay
	 * paths. preInit() and conversion() check for that; the member-card path uses them without
	 * checks.
	 */
	private void getDataFromParent() {
		Intent intent = getIntent();
		goods = (Goods)intent.getSerializableExtra("goods");
		payMethod = intent.getStringExtra("payMethod");
		memberCard = GlobalVariable.sharedGlobal(this).getCardRelation();
		selectedCardInfo = GlobalVariable.sharedGlobal(this).getMemberCardInfo();
	}
	
	private void display(){
		// A null or empty pay method leaves every layout as inflated and skips the phone-number
		// setup.
		if(payMethod != null && !payMethod.equals("")){
			if(payMethod.equals("memberCardPay")){
				switchLayout(memCardPayMethodLayout,phoneNumberLayout);
				getMemberPrice();
			}
			else if(payMethod.equals("alipayWapPay")){
				switchLayout(alipayWapMethodLayout,phoneNumberLayout);
				initAlipayView(goods);
				
			}
			else if(payMethod.equals("alipaySecurityPay")){
				switchLayout(alipaySecurityMethodLayout,phoneNumberLayout);
				initAlipayView(goods);
			}
			// switchLayout() has just made the phone layout visible. Here it is hidden again (8 is
			// View.GONE) unless "fixPos" SMS is enabled. When it is visible (0), the number is
			// prefilled.
			if(!CommonMethod.isOpenSms("fixPos", CinemaDataManager.cinemaObject.getSmsIdentitys())){
				phoneNumberLayout.setVisibility(8);
			}
			else{
				phoneNumberLayout.setVisibility(0);
				getPhoneNumber();
			}
		}
	}
	
	/**
	 * Runs formatePriceStr() on the UI thread before the task starts, so the background query sees
	 * the current id, count and price lists.
	 */
	private void getMemberPrice(){
		final User user = SessionManager.getLoginUser();
		formatePriceStr();
		new AsyncProgressiveTask<Void, GoodsHoldDetail>(this) {
			@Override
			protected GoodsHoldDetail doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
		
				GoodsHoldDetail resultObject 
					= PosDataParser
										.qryPosHoldPrice(goods.getCinemaId(), 
																	goods.getCinemaLinkId(), 
																	user.getUserName(), 
																	goodsIdList, 
																	goodsCountList, 
																	goodsPriceList, 
																	memberCard.getCardFacadeCd());
				return resultObject;
				
			}
			@Override
			protected void onPostExecute(GoodsHoldDetail resultObject) {
				dismissProgressDialog();
				
				// Result "0" is the success code. Any other value, or a null object, shows a toast
				// with the server message when there is one.
				if(resultObject != null && "0".equals(resultObject.getResult())){
					initMemberView(resultObject);
				}
				else{
					CommonMethod.showToast(getApplicationContext(), "数据出错!\n"+(resultObject != null ? resultObject.getMessage() : ""), "long");
				}
			};
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		
		// Each branch pairs a control with buyMark. Before a purchase, back finishes and submit
		// pays. After a purchase, both clear the global state and go home.
		if(v == backBt && !buyMark) {
			finish();
		}
		else if(v == backBt && buyMark){
			GlobalVariable.sharedGlobal(this).clear();
			CommonMethod.turnToHomeActivity(this);
			
		}
		else if(v == submitBt && !buyMark){
			// A user who is not logged in is sent to the login screen first. Payment starts only
			// on a later tap of submit.
			if(!SessionManager.getLoginStatus()){
				Intent intent = new Intent();
				intent.setClass(this, UserLoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
			else{
				// The goods lists are rebuilt right before paying so that the request carries the
				// current selection.
				formatePriceStr();
				if(payMethod.equals("memberCardPay")) {
					
					String cardPass = cardPassEt.getText().toString().trim();
					// The card password is trimmed. An empty password stops the request with a
					// prompt.
					if(!"".equals(cardPass))
						actionSubmitForMemPay(cardPass);
					else
						CommonMethod.showToast(getApplicationContext(), "请输入会员卡密码！", "short");
				}
				else if(payMethod.equals("alipayWapPay")) {
					actionSubmitForAliPay(PaymentServiceWebservice.PayMethod.AlipayWAP);
				}
				else if(payMethod.equals("alipaySecurityPay")) {
					actionSubmitForAliPay(PaymentServiceWebservice.PayMethod.AlipaySecurity);
				}
			}
			
			
		}
		else if(v == submitBt && buyMark){
			GlobalVariable.sharedGlobal(this).clear();
			CommonMethod.turnToHomeActivity(this);
		}
		else if(v == query){
			pa.qryPaymentStatus();
		}
	}

	//支付宝支付的提交订单
	private void actionSubmitForAliPay(PaymentServiceWebservice.PayMethod pm) {
		// The charged amount is the sum of sell price times quantity; discount prices are ignored
		// here.
		pa = new PaymentHelper(this, pm, new BigDecimal(computeOriginalTotal()));
		Cinema cinema = new Cinema();
		cinema.setId(goods.getCinemaId());
		cinema.setLinkId(goods.getCinemaLinkId());
		pa.setBaseInfo(cinema, "星河影城手机电影票", "购买卖品");
		pa.setCallback(pc);
		// FIX_POS_CASH_HOLD tells the payment service that this order is a concession hold paid in
		// cash terms by Alipay.
		pa.placeOrder(getMap(), PaymentServiceWebservice.OperationType.FIX_POS_CASH_HOLD);
	}
	
	//支付宝下单参数
	private Map<String, String> getMap() {
		// The fields are serialized into a single ksoap parameter string. Then the map is reused
		// to carry only that string under the key "fixPosHold", which is the one entry
		// placeOrder() receives.
		Map<String,String> tm = new HashMap<String,String>();
		tm.put("userId",Configure.getUserId());
		tm.put("userPass",Configure.getUserPass());
		tm.put("cinemaId",goods.getCinemaId());
		tm.put("cinemaLinkId",goods.getCinemaLinkId());
		tm.put("phoneUserName",SessionManager.getLoginUser().getUserName());
		tm.put("goodsIdList",goodsIdList);
		tm.put("goodsCountList",goodsCountList);
		tm.put("goodsPriceList",goodsPriceList);
		tm.put("randKey",WebService.generateRandom());
		tm.put("payment","ALI");
		// The token is left null on the Alipay path. The member-card path fetches one from
		// OtherDataParser instead.
		tm.put("token",null);
		String s = KsoapWebserviceUtil.gernerateParameterStrKsoap(tm);
		tm.clear();
		tm.put("fixPosHold", s);
		return tm;
	}
	
	private void showOrderDetail(String id, String pass){
		cinemaGoodsPayGetNum.setText("订货单号:"+id);
		cinemaGoodsPayGetPass.setText("取货密码:"+pass);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOGGER.debug("resultCode:{}, requestCode:{}",resultCode,requestCode);
		
		// Only request code 1 is handled here, and result code 0 under it triggers a status poll.
		// Every other code, including REQUEST_CODE from the login screen, is only logged.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 0:
				pa.qryPaymentStatus();
				break;
			default:
				LOGGER.debug("resultCode:{}, requestCode:{}",resultCode,requestCode);
				break;
			}

			break;
			
		}
	}
	
	private void formatePriceStr(){
		// Resetting to null first marks the first element, so no leading pipe is written, and
		// repeat calls do not append to old values. With an empty goods list all fields stay null.
		goodsIdList = null;
		goodsCountList = null;
		goodsPriceList = null;
		goodsCreditList = null;
		goodsAmountList = null;
		
		// Example with goods A (qty 2, price 10) and B (qty 1, price 5): ids "A|B", counts "2|1",
		// prices "10|5", credits "0|0", and amounts "10|5".
		for(int i = 0; i< goods.getListGoods().size(); i++) {
			Good temp = goods.getListGoods().get(i);
			if (goodsIdList != null){
				goodsIdList += "|" + temp.getId();
			} 
			else {
				goodsIdList = temp.getId();
			}

			if(goodsCountList != null) {
				goodsCountList += "|" + temp.getSelectNum();
			}
			else {
				goodsCountList = temp.getSelectNum() + "";
			}

			if(goodsPriceList != null) {
				goodsPriceList += "|" + temp.getSellPrice();
			}
			else {
				goodsPriceList = temp.getSellPrice();

			}
			//商品积分
			if(goodsCreditList != null) {
				goodsCreditList += "|" + "0";
			}
			else {
				goodsCreditList = "0";

			}
		}
		
		// The amount list is the same string as the sell-price list. No per-line amount is
		// computed.
		goodsAmountList = goodsPriceList;
		
		LOGGER.debug("商品id列表:{}",goodsIdList);
		LOGGER.debug("商品数量列表:{}",goodsCountList);
		LOGGER.debug("商品售价列表:{}",goodsPriceList);
	}
	
	private void actionSubmitForMemPay(final String cardPass) {
		final User user = SessionManager.getLoginUser();
	
		new AsyncProgressiveTask<Void, GoodsHoldDetail>(this) {
			@Override
			protected GoodsHoldDetail doInBackground(Void... params) throws Exception {

				GoodsHoldDetail resultObject = null;
				publishProgress("正在请求. . .");
				// A token must be obtained before ordering. If it is missing, resultObject stays
				// null and the purchase is reported as failed.
				TokenObject tokenObject = OtherDataParser.getToken();
				if (tokenObject != null && tokenObject.getToken() != null) {
					
					publishProgress("正在订购 . . .");
					resultObject = PosDataParser.fixPosMemberCardHold(goods.getCinemaId(), goods.getCinemaLinkId(),
							user.getUserName(), goodsIdList,
							goodsCountList, goodsPriceList,
							goodsCreditList, goodsAmountList,
							memberCard.getCardFacadeCd(), cardPass, 
							tokenObject.getToken());
				}
				return resultObject;
			}
			@Override
			protected void onPostExecute(GoodsHoldDetail resultObject) {
				dismissProgressDialog();
				
				// A null result, a null code or any code other than "0" counts as failure. Success
				// mirrors the Alipay success path: it shows the order id and password, flips
				// buyMark, and may send an SMS.
				if (resultObject == null || resultObject.getResult() == null || !resultObject.getResult().equals("0")) {
					CommonMethod.showToast(getApplicationContext(), "购买失败!" + (resultObject != null ? resultObject.getMessage() : ""), "long");
				} else {
					CommonMethod.showToast(getApplicationContext(), "购买成功!", "long");
					cinemaGoodsPayGetNum.setText("订货单号:"+resultObject.getId());
					cinemaGoodsPayGetPass.setText("取货密码:"+resultObject.getPass());
					switchLayout(cinemaGoodsPaySuccessLay);
					submitBt.setText("首页");
					buyMark = true;
					if(CommonMethod.isOpenSms("fixPos", CinemaDataManager.cinemaObject.getSmsIdentitys())){
						sendPhoneMessage(replaceAllMsg(resultObject.getId(),resultObject.getPass()),
								resultObject.getId());
					}
				}
			};
		}.execute();

	}
	
	/**
	 * The values are put in literally, the cinema name last, so the inserted text is not replaced
	 * again.
	 */
	private String replaceAllMsg(String id, String pass){
		String msg = getResources().getString(R.string.msg_content_pos);
		// Each marker is replaced at every occurrence. For example, id "123" and pass "456" fill
		// every OI and PW in the template before the cinema name fills ##.
		msg = msg.replace("OI", id)
			   		.replace("PW", pass)
			   		.replace("##", CinemaDataManager.cinemaObject.getName());
		return msg;
	}
	
	private void sendPhoneMessage(String msg, String identity){
		
		
		String number = phoneNumberEt.getText().toString();
		// An SMS is sent only to a non-empty number that passes validateMoblie(). An invalid
		// number is skipped silently.
		if(number != null && !number.equals("") && CommonMethod.validateMoblie(number)){
			PhoneMessageHelper pmh = new PhoneMessageHelper(
					self,
					goods.getCinemaLinkId(),
					number, 
					msg,
					PhoneMessageHelper.InvokeType.FIXPOS,
					identity,
					PhoneMessageHelper.SystemType.WAP
					);
			// The callback is empty, so the outcome of sending does not change anything on this
			// screen.
			pmh.setCallBack(new PhoneMessageHelper.CallBack(){
				@Override
				public void PostExcecut(Message result) {
				}
			});
			pmh.sendMessage();
		}
	}
	
	private void getPhoneNumber(){
		PhoneHelper ph = new PhoneHelper(self);
		ph.setCallBack(new PhoneHelper.CallBack(){
			@Override
			public void getPhoneNumberAfter(String phoneNumber) {
				// A null lookup result clears the field, so no stale number stays in it.
				if(phoneNumber != null)
					phoneNumberEt.setText(phoneNumber);
				else {
					phoneNumberEt.setText("");
				}
			}
		});
		ph.getPhoneName();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// After a purchase, the hardware back key behaves like the back button. It goes home and
		// consumes the event. Before a purchase it falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && buyMark){
			GlobalVariable.sharedGlobal(this).clear();
			CommonMethod.turnToHomeActivity(this);
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/**
	 * flag true formats a price and flag false formats a balance. With upgrade policy "5", points
	 * from computeDiscountBalance() are shown: appended to the price, or replacing the balance.
	 * Otherwise yuan are shown. new BigDecimal keeps the scale, so "30.00" becomes "￥30.00", and
	 * it throws on null or non-numeric text.
	 */
	private String conversion(String money,boolean flag) {
		if (flag){
			if(selectedCardInfo != null && selectedCardInfo.getUpgradePolicyCd() != null && selectedCardInfo.getUpgradePolicyCd().equals("5"))
				return "￥" + new BigDecimal(money).toString() 
				 + "(" + CommonMethod.computeDiscountBalance(money, selectedCardInfo.getGradeDiscount()) + "点)";
			else
				return "￥" + new BigDecimal(money).toString();
		}
		else{
			if(selectedCardInfo != null && selectedCardInfo.getUpgradePolicyCd() != null && selectedCardInfo.getUpgradePolicyCd().equals("5"))
				return CommonMethod.computeDiscountBalance(money, selectedCardInfo.getGradeDiscount()) + "点";
			else
				return "￥" + new BigDecimal(money).toString();
		}
	}
	
	/**
	 * All seven known panels are hidden first, so only the views passed in end up visible.
	 * loadingLay is not touched here.
	 */
	private void switchLayout(View... v){
		cinemaGoodsPaySuccessLay.setVisibility(View.GONE);
		cinemaGoodsPayFailedLay.setVisibility(View.GONE);
		memCardPayMethodLayout.setVisibility(View.GONE);
		alipayWapMethodLayout.setVisibility(View.GONE);
		alipaySecurityMethodLayout.setVisibility(View.GONE);
		phoneNumberLayout.setVisibility(View.GONE);
		
		cinemaGoodsPayPendingLay.setVisibility(View.GONE);
		
		for (View t : v) {
			t.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * BigDecimal avoids float rounding in the charged amount. For example, sell "10.5" times 2
	 * plus "3" times 1 gives "24.0". A null or empty goods list gives "0".
	 */
	private String computeOriginalTotal(){
		BigDecimal total = new BigDecimal("0");
		if(goods != null && goods.getListGoods() != null && goods.getListGoods().size() > 0){
			List<Good> lg = goods.getListGoods();
			for (int i = 0; i < lg.size(); i++) {
				LOGGER.debug("sellPrice:{},discountPrice:{}",lg.get(i).getSellPrice(),lg.get(i).getDiscountPrice());
				total = total.add(new BigDecimal(lg.get(i).getSellPrice()).multiply(new BigDecimal(lg.get(i).getSelectNum().toString())));
			}
		}
		return total.toString();
	}
}
