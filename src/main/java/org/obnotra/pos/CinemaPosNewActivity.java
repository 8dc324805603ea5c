/*
 * Shows a cinema's concession goods and sends the chosen ones on to payment. initData reads the
 * Goods and Cinema passed in the intent, wires the title bar and loads goods classes in the
 * background; on success a CinemaPosListAdapter fills the list. The pay button checks listGood for
 * any count other than 0 and opens a popup whose buttons depend on the cinema's pos types. Picking
 * a button goes through gotoSelectMemberCard or gotoPayGoodsActivity. These send a logged-out user
 * to login first and resume the chosen path in onActivityResult. listGood is public and is pruned
 * of zero-count entries before it is handed to CinemaPosPayActivity.
 */
package org.obnotra.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.Cinema;
import org.obnotra.object.Good;
import org.obnotra.object.Goods;
import org.obnotra.object.GoodsClasses;
import org.obnotra.user.UserLoginActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.PosDataParser;
import org.obnotra.util.extend.ListActivityEx;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CinemaPosNewActivity extends ListActivityEx implements
		View.OnClickListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger("CinemaGoodsActivity");

	/**
	 * Static reference set to the latest created instance in onCreateEx, so other code can reach
	 * this screen without being passed a handle.
	 */
	public static CinemaPosNewActivity activity;

	private Button cinemaForSaleBack;
	private Button selectPayMethod;

	private Button memberCardPay;
	private Button alipayWapPay;
	private Button alipaySecurityPay;

	private TextView cinemaForSaleTitleTv;

	private GoodsClasses goodsClasses = null;

	/**
	 * Selected goods with their counts; public so it can be filled from outside this class.
	 * onClick only reads it, while gotoPayGoodsActivity removes entries in place.
	 */
	public List<Good> listGood = new ArrayList<Good>();
	private Goods goods = new Goods();

	private Cinema cinemaObject = null;

	/**
	 * Request codes for onActivityResult; each login code records which payment path to resume
	 * once login returns RESULT_OK.
	 */
	private final int MEMBER_REQUEST_CODE = 100;
	private final int LOGIN_REQUEST_CODE_FROM_SECURITY = 101;
	private final int LOGIN_REQUEST_CODE_FROM_WAP = 102;
	private final int LOGIN_REQUEST_CODE_FROM_MEMBERCARD = 103;

	/**
	 * Kept as a field so onDestroy can dismiss it and the touch interceptor can reach it.
	 */
	private PopupWindow popWindow = null;

	@Override
	protected void onCreateEx(Bundle argSavedInstanceState) {
		super.onCreateEx(argSavedInstanceState);
		setContentView(R.layout.cinema_pos);
		activity = this;
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// popWindow stays null until the pay popup has been shown once.
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	private void initData() {

		Intent intent = getIntent();
		// Both extras are needed later: goods is re-sent to the pay screen, and cinemaObject
		// supplies the id, link id and pos types.
		goods = (Goods) intent.getSerializableExtra("goods");
		cinemaObject = (Cinema) intent
				.getSerializableExtra("cinemaObject");

		cinemaForSaleBack = (Button) findViewById(R.id.title_lay_style3_backBt);
		cinemaForSaleBack.setOnClickListener(this);
		selectPayMethod = (Button) findViewById(R.id.title_lay_style3_submitBt);
		selectPayMethod.setOnClickListener(this);
		selectPayMethod.setText(getResources().getString(R.string.pay));
		cinemaForSaleTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);

		cinemaForSaleTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.cinema_goods));

		getPosGoodsClass();
	}

	private void getPosGoodsClass() {

		AsyncProgressiveTask<Void, GoodsClasses> asyncTask = new AsyncProgressiveTask<Void, GoodsClasses>(
				CinemaPosNewActivity.this) {

			protected GoodsClasses doInBackground(Void... params)
					throws Exception {
				publishProgress("正在加载 . . .");
				// Runs off the UI thread; the cinema id and link id select which goods classes are
				// fetched.
				GoodsClasses gc = PosDataParser.qryPosGoodsClass(
						cinemaObject.getId(), cinemaObject.getLinkId());
				publishProgress("加载成功. . .");
				return gc;
			}

			protected void onPostExecute(GoodsClasses argGoodsClasses) {

				goodsClasses = argGoodsClasses;
				// A result of "0" is taken as success; null or any other result only shows the
				// no-goods toast and leaves the list empty.
				if (goodsClasses != null
						&& "0".equals(goodsClasses.getResult())) {
					initListView();
				} else {
					CommonMethod.showToast(getApplicationContext(),
							"该影院暂无卖品！", "long");
				}

				// Runs on both branches so the progress dialog is closed whatever the response.
				dismissProgressDialog();
			}
		};
		asyncTask.execute();
	}

	private void initListView() {

		// A successful response can still carry no classes, so a missing or empty list gets its
		// own toast instead of an empty adapter.
		if (goodsClasses == null || goodsClasses.getGoodsClassList() == null
				|| goodsClasses.getGoodsClassList().isEmpty()) {
			CommonMethod.showToast(getApplicationContext(), "影院暂无卖品...", "long");
		} else {
			setListAdapter(new CinemaPosListAdapter(CinemaPosNewActivity.this,
					goodsClasses, cinemaObject.getId(), cinemaObject
							.getLinkId(), null));
		}
	}

	public void onClick(View v) {

		if (v == cinemaForSaleBack) {
			finish();
		} else if (v == selectPayMethod) {
			// Payment is offered only when at least one listed good has a count other than 0; for
			// counts [0, 0, 2] the loop stops at the third entry.
			boolean hasSelected = false;
			LOGGER.debug("the listGood's size is :{}", listGood.size());
			for (int i = 0; i < listGood.size(); i++) {
				if (!listGood.get(i).getSelectNum().equals(0)) {
					hasSelected = true;
					break;
				}
			}
			if (!hasSelected) {
				CommonMethod.showToast(getApplicationContext(), "请选择商品！",
						"long");
				return;
			}
			showPopWindow();
		}
		// These are separate ifs rather than else branches; the three popup buttons stay null
		// until showPopWindow builds them, so before that no clicked view matches them.
		if (v == memberCardPay) {
			gotoSelectMemberCard();
		}
		if (v == alipayWapPay) {
			gotoPayGoodsActivity("alipayWapPay");
		}
		if (v == alipaySecurityPay) {
			gotoPayGoodsActivity("alipaySecurityPay");
		}
	}
	
	private void gotoSelectMemberCard(){
		// A logged-out user is sent to login with its own request code, and onActivityResult calls
		// this method again after a successful login.
		if (SessionManager.getLoginStatus()) {
			Intent intent = new Intent();
			// The cinema comes from CinemaDataManager here, not from the cinemaObject extra read
			// in initData.
			intent.putExtra("cinemaObject",
					CinemaDataManager.cinemaObject);
			intent.putExtra("showType",
					"selectMemberCard_forGoods");
			intent.putExtra("origin",
					MemCardProcedureEnum.POS_ORDER);
			intent.setClass(CinemaPosNewActivity.this,
					MemberCardManagerActivity.class);
			startActivityForResult(intent, MEMBER_REQUEST_CODE);
		} else {
			Intent intent = new Intent();
			intent.setClass(CinemaPosNewActivity.this, UserLoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE_FROM_MEMBERCARD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MEMBER_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				gotoPayGoodsActivity("memberCardPay");
			}
			break;
		case LOGIN_REQUEST_CODE_FROM_SECURITY:
			if (resultCode == Activity.RESULT_OK) {
				gotoPayGoodsActivity("alipaySecurityPay");
			}
			break;
		case LOGIN_REQUEST_CODE_FROM_WAP:
			if (resultCode == Activity.RESULT_OK) {
				gotoPayGoodsActivity("alipayWapPay");
			}
			break;
		// After login the member-card case goes back through gotoSelectMemberCard, which now opens
		// the card picker; a successful card choice then returns as MEMBER_REQUEST_CODE.
		case LOGIN_REQUEST_CODE_FROM_MEMBERCARD:
			if (resultCode == Activity.RESULT_OK) {
				gotoSelectMemberCard();
			}
		default:
			break;
		}
	}

	private void showPopWindow() {
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(0, 3, 0, 3);

		// Buttons are rebuilt on every call, by pos type: "MBC" adds the member-card button, "ALI"
		// adds both Alipay buttons, and other types add nothing.
		for (int i = 0; i < cinemaObject.getPosTypes().size(); i++) {
			String type = (String) cinemaObject.getPosTypes().get(i);
			if ("MBC".equals(type)) {
				memberCardPay = new Button(this);
				memberCardPay.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				memberCardPay
						.setText(getResources().getString(R.string.member_card_pay));
				memberCardPay.setOnClickListener(this);
				view.addView(memberCardPay);
			} else if ("ALI".equals(type)) {
				alipayWapPay = new Button(this);
				alipayWapPay.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				alipayWapPay.setText(getResources().getString(
						R.string.alipay_wap_pay));
				alipayWapPay.setOnClickListener(this);
				alipaySecurityPay = new Button(this);
				alipaySecurityPay.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				alipaySecurityPay.setText(getResources().getString(
						R.string.alipay_security_pay));
				alipaySecurityPay.setOnClickListener(this);

				view.addView(alipayWapPay);
				view.addView(alipaySecurityPay);
			}
		}

		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popWindow.setAnimationStyle(R.style.popup_in_out);

		// Touching outside dismisses the popup; returning false leaves the event unconsumed in
		// both cases.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
					return false;
				}
				return false;
			}
		});

		if (!popWindow.isShowing()) {
			popWindow.showAtLocation(selectPayMethod, Gravity.BOTTOM, 0, 0);
		} else {
			popWindow.dismiss();
		}
	}

	private void gotoPayGoodsActivity(String payMethod) {
		if (SessionManager.getLoginStatus()) {
			// Removes zero-count entries in place, stepping i back after each removal so the
			// shifted next element is not skipped; counts [0, 2, 0] leave just [2].
			for (int i = 0; i < listGood.size(); i++) {
				if (listGood.get(i).getSelectNum().equals(0)) {
					listGood.remove(i);
					i--;
				}
			}
			// Checked again because listGood may have changed since the pay button was pressed.
			if (listGood.size() > 0) {
				goods.setListGoods(listGood);
				Intent intent = new Intent();
				intent.putExtra("goods", goods);
				intent.putExtra("payMethod", payMethod);
				intent.setClass(CinemaPosNewActivity.this,
						CinemaPosPayActivity.class);
				startActivity(intent);
			} else {
				CommonMethod.showToast(getApplicationContext(), "请选择商品！",
						"long");
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(CinemaPosNewActivity.this, UserLoginActivity.class);

			// Only the two Alipay methods start login here; each uses the request code that
			// onActivityResult maps back to the same method.
			if (payMethod.equals("alipayWapPay")) {
				startActivityForResult(intent, LOGIN_REQUEST_CODE_FROM_WAP);
			} else if (payMethod.equals("alipaySecurityPay")) {
				startActivityForResult(intent,
						LOGIN_REQUEST_CODE_FROM_SECURITY);
			}

		}
	}
}
