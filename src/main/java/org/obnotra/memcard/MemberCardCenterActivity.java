/*
 * Shows one bound member card as its facade number plus a 2D code and a barcode, lets the user
 * swap which code is shown large, and turns taps on menu rows into other card screens or an unbind
 * flow. onCreateEx injects the @ViewId views. initView then reads the "selectCard" and
 * "memberCardInfo" extras and wires the listeners. getCinemaDetail then loads the card's cinema in
 * the background, keeps it in cinemaObject and shows or hides the recharge and info-update rows
 * from its permission flags. Unbinding needs a confirmation dialog before a background call to the
 * member service, and the screen closes when that call returns.
 */
package org.obnotra.memcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Cinema;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Message;
import org.obnotra.util.BarcodeCreater;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * Serves as the single click listener for every wired view; onClick tells the sources apart by
 * comparing references against the injected fields.
 */
public class MemberCardCenterActivity extends ActivityEx implements View.OnClickListener

{

	@ViewId(R.id.memberCardCenterMemberCardInfo)
	private View MemberCardInfoLay;

	@ViewId(R.id.memberCardCenterMemberCardRecharge)
	private View MemberCardRechargeLay;

	@ViewId(R.id.memberCardCenterMemberCardInfoUpdate)
	private View MemberCardInfoUpdateLay;

	@ViewId(R.id.memberCardCenterMemberCardOrderSearch)
	private View MemberCardOrderSearchLay;

	@ViewId(R.id.memberCardCenterMemberCardRechargeSearch)
	private View MemberCardRechargeSearchLay;

	@ViewId(R.id.memberCardCenterMemberCardIntegrationSearch)
	private View MemberCardIntegrationSearchLay;

	@ViewId(R.id.memberCardCenterMemberCardUnbind)
	private View MemberCardUnbindLay;

	/**
	 * Separator shown or hidden together with the recharge row, so hiding the row leaves no stray
	 * divider.
	 */
	@ViewId(R.id.memberCardCenterMemberCardRechargeLine)
	private View MemberCardRechargeLine;

	@ViewId(R.id.memberCardCenterImageSmall)
	private ImageView memberCardCenterImageSmall;

	@ViewId(R.id.memberCardCenterImageLarge)
	private ImageView memberCardCenterImageLarge;

	@ViewId(R.id.memberCardCenterCardNum)
	private TextView memberCardCenterCardNum;

	/**
	 * Both bitmaps are built once in initView, and imageChangeAction moves them between the two
	 * image views.
	 */
	private Bitmap bitmapBarcode;

	private Bitmap bitmap2DCode;

	/**
	 * True means the large view holds the 2D code and the small view holds the barcode, which is
	 * the arrangement initView sets up.
	 */
	private boolean showMark = true;

	/**
	 * Read from the "selectCard" extra; every child screen receives it under that same key.
	 */
	private CardRelation memberCard;

	/**
	 * Only carried through to the orders and recharge screens; nothing here reads its content.
	 */
	private MemberCardInfo memberCardInfo;

	@ViewId(R.id.title_lay_style2_backBt)
	private Button memCardBack;

	@ViewId(R.id.title_lay_style2_title)
	private TextView memCardTitle;
	
	/**
	 * Stays null until the cinema lookup succeeds, and gotoMemberCardRechargeActivity forwards it
	 * as it is at the time of the tap.
	 */
	private Cinema cinemaObject;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_center);
		// Must come after setContentView and before initView, because initView calls methods on
		// the injected views.
		ComponentInitializer.initializeFields(this);
		initView();
		// Started after initView, so memberCard has already been read from the intent when the
		// background task uses it.
		getCinemaDetail();
	}

	private void initView() {
		Intent intent = getIntent();
		memberCard = (CardRelation) intent.getSerializableExtra("selectCard");
		memberCardInfo = (MemberCardInfo) intent.getSerializableExtra("memberCardInfo");
		
		// Without a card extra no listener is set, and the number and images stay as the layout
		// defines them.
		if (memberCard != null) {
			memCardBack.setOnClickListener(this);
			memCardTitle.setText(getResources().getString(
					R.string.member_card_center));
			
			/* 会员卡面卡号 */
			memberCardCenterCardNum.setText(memberCard.getCardFacadeCd());

			/* 生成1DCODE 和 2DCODE */
			bitmap2DCode = BarcodeCreater.Create2DCode(memberCard
					.getCardFacadeCd());
			// The 2D code and the barcode encode the same facade card number.
			bitmapBarcode = BarcodeCreater.creatBarcode(memberCard
					.getCardFacadeCd());

			memberCardCenterImageLarge.setImageBitmap(bitmap2DCode);
			memberCardCenterImageLarge.setOnClickListener(this);
			memberCardCenterImageSmall.setImageBitmap(bitmapBarcode);
			memberCardCenterImageSmall.setOnClickListener(this);

			MemberCardInfoLay.setOnClickListener(this);
			MemberCardRechargeLay.setOnClickListener(this);
			MemberCardInfoUpdateLay.setOnClickListener(this);
			MemberCardOrderSearchLay.setOnClickListener(this);
			MemberCardIntegrationSearchLay.setOnClickListener(this);
			MemberCardRechargeSearchLay.setOnClickListener(this);
			MemberCardUnbindLay.setOnClickListener(this);
		}
	}
	
	private void getCinemaDetail(){
		
		AsyncTaskEx<Void,Void,Cinema> asyncTask = new AsyncTaskEx<Void,Void,Cinema>(MemberCardCenterActivity.this){
			@Override
			protected void onPreExecute() {

			}
			@Override
			protected Cinema doInBackground(Void... params) throws Exception {
				
				// Runs off the main thread and looks the cinema up by the selected card's link id
				// and cinema id.
				Cinema cinema= CinemaDataParser.qryCinemaDetail(memberCard.getCinemaLinkId(), memberCard.getCinemaId());
				
				return cinema;
			}
			
			@Override
			protected void onPostExecute(Cinema cinema){
				// On a null result the rows keep their layout visibility and only a short toast is
				// shown.
				if (cinema != null) {
					cinemaObject = cinema;
					displayItemByAuthority(cinema);
				}else{
					CommonMethod.showToast(getApplicationContext(), "获取影院信息失败！", "short");
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Each row is shown only when its flag is Boolean.TRUE; a null flag hides it just like false,
	 * and the null check avoids an unboxing exception.
	 */
	private void displayItemByAuthority(Cinema cinema){
		if(cinema != null){			
			/*会员卡充值权限*/
			if(cinema.getModifyCardBalanceFlg() != null && cinema.getModifyCardBalanceFlg()){
				MemberCardRechargeLay.setVisibility(View.VISIBLE);
				MemberCardRechargeLine.setVisibility(View.VISIBLE);
			}else{
				MemberCardRechargeLay.setVisibility(View.GONE);
				MemberCardRechargeLine.setVisibility(View.GONE);
			}
			
			/*会员卡信息修改权限*/
			if(cinema.getModifyCardInfoFlg() != null && cinema.getModifyCardInfoFlg()){
				MemberCardInfoUpdateLay.setVisibility(View.VISIBLE);
			}else{
				MemberCardInfoUpdateLay.setVisibility(View.GONE);
			}
			
			if(cinema.getModifyCardCreditsFlg() != null && cinema.getModifyCardCreditsFlg()){
				
			}
			
			if(cinema.getModifyCardGradeFlg() != null && cinema.getModifyCardGradeFlg()){

			}
			
			if(cinema.getModifyCardPasswordFlg() != null && cinema.getModifyCardPasswordFlg()){

			}
			
			if(cinema.getModifyCardStateFlg() != null && cinema.getModifyCardStateFlg()){

			}
		}
	}
	
	@Override
	public void onClick(View v) {

		// Branches are chosen by view identity, so a view needs its own branch here as well as a
		// listener to react.
		if (v == memberCardCenterImageSmall) {// 图像更换按钮

			imageChangeAction();

		} else if (v == memCardBack) {// 返回按钮

			finish();

		} else if (v == MemberCardInfoLay) {// 会员卡信息

			gotoMemberCardInfoActivity();

		} else if (v == MemberCardUnbindLay) {// 解除绑定

			unbindUserMemberCard();

		} else if (v == MemberCardOrderSearchLay) {// 订单查询

			gotoMemberCardOrdersActivity();

		} else if (v == MemberCardInfoUpdateLay) {// 会员卡信息修改

			gotoMemberCardInfoUpdateActivity();

		} else if (v == MemberCardRechargeSearchLay) {// 充值记录查询

			gotoMemberCardRechargeRecordsActivity();

		} else if (v == MemberCardIntegrationSearchLay) {// 积分查询

			gotoMemberCardMarkingRecordsActivity();

		} else if (v == MemberCardRechargeLay) {// 会员充值

			gotoMemberCardRechargeActivity();
		}

	}

	/* 会员卡充值 */
	private void gotoMemberCardRechargeActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this,
				MemberCardRechargeActivity.class);
		// Uses the same "selectCard" key that initView reads, which lets the target screen read it
		// the same way.
		intent.putExtra("selectCard", memberCard);
		intent.putExtra("memberCardInfo", memberCardInfo);
		// May be null if the cinema lookup failed or has not finished yet.
		intent.putExtra("cinema", cinemaObject);
		startActivity(intent);
	}

	/* 积分查询 */
	private void gotoMemberCardMarkingRecordsActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this,
				MemberCardMarkingRecordsActivity.class);
		intent.putExtra("selectCard", memberCard);
		startActivity(intent);
	}

	/* 充值记录查询 */
	private void gotoMemberCardRechargeRecordsActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this,
				MemberCardRechargeRecordsActivity.class);
		intent.putExtra("selectCard", memberCard);
		startActivity(intent);
	}

	/* 会员卡信息修改 */
	private void gotoMemberCardInfoUpdateActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this,
				MemberCardInfoUpdateActivity.class);
		intent.putExtra("selectCard", memberCard);
		startActivity(intent);
	}

	/* 会员卡订单 */
	private void gotoMemberCardOrdersActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this,
				MemberCardOrdersActivity.class);
		intent.putExtra("memberCardInfo", memberCardInfo);
		intent.putExtra("selectCard", memberCard);
		startActivity(intent);
	}

	private void unbindUserMemberCard() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MemberCardCenterActivity.this);

		alertDialogBuilder.setTitle("确认");

		alertDialogBuilder.setMessage("您确定要解除绑定这张会员卡吗？");

		// Only the positive button starts the unbind; the negative button does nothing beyond
		// closing the dialog.
		alertDialogBuilder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						unbindUserMemberCardAction();
					}
				});

		alertDialogBuilder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialogBuilder.show();

	}

	private void unbindUserMemberCardAction() {

		AsyncProgressiveTask<Void, Message> asyncTask = new AsyncProgressiveTask<Void, Message>(
				MemberCardCenterActivity.this) {
			@Override
			protected Message doInBackground(Void... params) throws Exception {
				publishProgress("正在解绑 . . .");
				// Unbinds by the card's link id and facade number rather than by its cinema id.
				Message message = MemberDataParser.phoneUserCardUnrelation(
						memberCard.getCinemaLinkId(),
						memberCard.getCardFacadeCd());

				// Success means a non-null message whose result is "0"; every other outcome goes
				// to error with the failure text.
				if (message == null || !"0".equals(message.getResult()))
					error("会员卡解绑失败！");

				return message;
			}

			@Override
			protected void onPostExecute(Message message) {
				// The progress dialog is dismissed before the toast and before finish closes this
				// screen.
				dismissProgressDialog();
				CommonMethod.showToast(getApplicationContext(), "会员卡解绑成功！",
						"short");
				finish();

			}

		};

		asyncTask.execute();

	}

	/* 会员卡信息 */
	private void gotoMemberCardInfoActivity() {
		Intent intent = new Intent();
		intent.setClass(MemberCardCenterActivity.this, MemberCardInfoActivity.class);
		intent.putExtra("selectCard", memberCard);
		startActivity(intent);
	}

	/**
	 * Swaps the two bitmaps and flips showMark: the first tap puts the barcode large and the 2D
	 * code small and sets showMark to false, and a second tap restores the start state.
	 */
	private void imageChangeAction() {
		if (showMark) {
			memberCardCenterImageLarge.setImageBitmap(bitmapBarcode);
			memberCardCenterImageSmall.setImageBitmap(bitmap2DCode);
			showMark = false;
		} else {
			memberCardCenterImageLarge.setImageBitmap(bitmap2DCode);
			memberCardCenterImageSmall.setImageBitmap(bitmapBarcode);
			showMark = true;
		}
	}
}
