/*
 * Shows one ticket order, received as the "selectOrder" intent extra. Its confirmation ID is drawn
 * as a CODE_128 barcode and as a QR code, and tapping either one opens a 300x300 version in a
 * dialog. If the show has not started yet, the cinema's details are loaded in the background and
 * the goods button appears when that cinema has POS types. The loaded cinema is kept in the static
 * CinemaDataManager.cinemaObject, and the goods button sends it on to CinemaPosNewActivity.
 */
package org.obnotra.user.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.Cinema;
import org.obnotra.object.Goods;
import org.obnotra.object.UserOrder;
import org.obnotra.pos.CinemaPosNewActivity;
import org.obnotra.util.BarcodeCreater;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ActivityEx;

/**
 * 用户订单详细页面
 * 
 */
public class UserFilmOrderInfoActivity extends ActivityEx implements
		OnClickListener {

	/**
	 * 选定的订单
	 */
	private UserOrder userOrder = null;

	/**
	 * 布局元素
	 */
	private Button orderInfoBack;
	/**
	 * Hidden in initComponents; only isOpenBuy's onPostExecute shows it.
	 */
	private Button orderInfoBuyGoods;
	private TextView orderInfoTitleTv;
	private TextView orderInfoCinemaText;
	private TextView orderInfoFilmText;
	private TextView orderInfoDateText;
	private TextView orderInfoCountText;
	private TextView orderInfoPriceText;
	private TextView orderInfoFeeText;
	private TextView orderInfoConfText;
	/**
	 * Filled with small 100x60 images built from the confirmation ID; a click creates a separate
	 * 300x300 image for the dialog.
	 */
	private ImageView barCodeForFilmOrder = null;
	private ImageView qrCodeForFilmOrder = null;

	private LinearLayout userOrderInfoLoadingLay;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.user_film_order_info);
		// The order matters. userOrder must be read before initComponents fills the views, and
		// isShowBuyGoods comes last because its task touches the loading layout and the goods
		// button.
		getParentParam();
		initComponents();
		isShowBuyGoods();
	}

	/**
	 * 判断是否可以进行买品订单处理
	 */
	private void isShowBuyGoods() {
		// With no order, or a show that has already started, no cinema lookup happens and the
		// goods button stays hidden.
		if (userOrder != null) {
			// The date and the formatted show time are joined with one space, the same string that
			// is shown in orderInfoDateText.
			String showDatetime = userOrder.getShowDate() + " "
					+ CommonMethod.getTimeFormate(userOrder.getShowTime());
			if (CommonMethod.checkDateTime(showDatetime)) {// 当前时间小于电影开始时间
				isOpenBuy();
			}
		}
	}

	/**
	 * 获取影院详细信息
	 */
	private void isOpenBuy() {
		new AsyncTaskEx<Void, Void, Cinema>(this) {

			@Override
			protected Cinema doInBackground(Void... params) throws Exception {
				return CinemaDataParser.qryCinemaDetail(userOrder.getCinemaLinkId(), userOrder.getCinemaId());
			}

			@Override
			protected void onPreExecute() {
				// The loading layout is visible for the whole query and is hidden again in both
				// the cancel path and the success path.
				userOrderInfoLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled(Exception e) {
				userOrderInfoLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(Cinema result) {
				userOrderInfoLoadingLay.setVisibility(View.GONE);
				// The button appears only for a non-null cinema whose POS type list is non-null.
				if (result != null && result.getPosTypes() != null) {
					orderInfoBuyGoods.setVisibility(View.VISIBLE);
				}
				// Stored even when result is null, which replaces any cinema kept from earlier;
				// the goods button's intent reads this static field.
				CinemaDataManager.cinemaObject = result;
			}

		}.execute();
	}

	/**
	 * 获得上级画面传来的参数
	 */
	private void getParentParam() {
		userOrder = (UserOrder) getIntent().getSerializableExtra("selectOrder");
	}

	/**
	 * 初始化
	 */
	private void initComponents() {
		userOrderInfoLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		orderInfoBack = (Button) findViewById(R.id.title_lay_style3_backBt);
		orderInfoBack.setOnClickListener(this);

		orderInfoBuyGoods = (Button) findViewById(R.id.title_lay_style3_submitBt);
		orderInfoBuyGoods.setVisibility(View.GONE);
		orderInfoBuyGoods.setText("卖品");
		orderInfoBuyGoods.setOnClickListener(this);

		orderInfoTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		orderInfoTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.order_info));

		orderInfoCinemaText = (TextView) findViewById(R.id.orderInfoCinemaText);
		orderInfoFilmText = (TextView) findViewById(R.id.orderInfoFilmText);
		orderInfoDateText = (TextView) findViewById(R.id.orderInfoDateText);
		orderInfoCountText = (TextView) findViewById(R.id.orderInfoCountText);
		orderInfoPriceText = (TextView) findViewById(R.id.orderInfoPriceText);
		orderInfoFeeText = (TextView) findViewById(R.id.orderInfoFeeText);
		orderInfoConfText = (TextView) findViewById(R.id.orderInfoConfText);

		barCodeForFilmOrder = (ImageView) findViewById(R.id.barCodeForFilmOrder);
		barCodeForFilmOrder.setOnClickListener(this);

		qrCodeForFilmOrder = (ImageView) findViewById(R.id.qrCodeForFilmOrder);
		qrCodeForFilmOrder.setOnClickListener(this);

		if (userOrder != null) {
			orderInfoCinemaText.setText(userOrder.getCinemaName());
			orderInfoFilmText.setText(userOrder.getFilmName());
			orderInfoDateText.setText(userOrder.getShowDate() + " "
					+ CommonMethod.getTimeFormate(userOrder.getShowTime()));
			orderInfoCountText.setText(userOrder.getTicketCount());
			orderInfoPriceText.setText(userOrder.getPriceTotal());
			orderInfoFeeText.setText(userOrder.getFee());
			orderInfoConfText.setText(userOrder.getConfirmationId());

			// Both codes encode the same confirmation ID and differ only in format.
			barCodeForFilmOrder.setImageBitmap(createBarCode(
					userOrder.getConfirmationId(), BarcodeFormat.CODE_128));
			qrCodeForFilmOrder.setImageBitmap(createBarCode(
					userOrder.getConfirmationId(), BarcodeFormat.QR_CODE));
		}
	}

	/**
	 * 调用方法生成条形码
	 * 
	 * @param content
	 * @param format
	 * @return 生成的条形码图片
	 */
	private Bitmap createBarCode(String content, BarcodeFormat format) {
		return BarcodeCreater.creatBarcode(getApplicationContext(), content,
				100, 60, false, format);
	}

	/**
	 * 监听按钮处理
	 */
	public void onClick(View v) {
		if (v == orderInfoBack) {
			this.finish();
		}
		// 订单处理
		else if (v == orderInfoBuyGoods) {
			gotoCinemaPosActivity();
		} else if (v == barCodeForFilmOrder) {
			// Builds a new 300x300 CODE_128 image of the confirmation ID for the dialog instead of
			// enlarging the small one.
			CommonMethod.showDialogForBarCode(
					this,
					R.layout.bar_code_dialog_layout,
					BarcodeCreater.creatBarcode(getApplicationContext(),
							userOrder.getConfirmationId(), 300, 300, false,
							BarcodeFormat.CODE_128), "条形码");
		} else if (v == qrCodeForFilmOrder) {
			CommonMethod.showDialogForBarCode(this,
					R.layout.bar_code_dialog_layout, BarcodeCreater
							.creatBarcode(getApplicationContext(),
									userOrder.getConfirmationId(), 300, 300,
									false, BarcodeFormat.QR_CODE), "二维码");
		}
	}

	private void gotoCinemaPosActivity() {
		// The Goods object carries only the cinema ID and link ID. The next screen also receives
		// the static cinema and the showType "selectMemberCard_forGoods".
		Goods goods = new Goods();
		goods.setCinemaId(userOrder.getCinemaId());
		goods.setCinemaLinkId(userOrder.getCinemaLinkId());

		Intent intent = new Intent();
		intent.putExtra("goods", goods);
		intent.putExtra("cinemaObject", CinemaDataManager.cinemaObject);

		intent.putExtra("showType", "selectMemberCard_forGoods");
		intent.setClass(UserFilmOrderInfoActivity.this,
				CinemaPosNewActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the same extras as gotoCinemaPosActivity but opens MemberCardManagerActivity.
	 */
	private void gotoSelectMemCard() {
		Goods goods = new Goods();
		goods.setCinemaId(userOrder.getCinemaId());
		goods.setCinemaLinkId(userOrder.getCinemaLinkId());

		Intent intent = new Intent();
		intent.putExtra("goods", goods);
		intent.putExtra("cinemaObject", CinemaDataManager.cinemaObject);

		intent.putExtra("showType", "selectMemberCard_forGoods");
		intent.setClass(UserFilmOrderInfoActivity.this,
				MemberCardManagerActivity.class);
		startActivity(intent);
	}
}
