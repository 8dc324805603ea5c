/*
 * Shows one cinema's name, address, phone, transport notes and introduction. The cinema comes from
 * the static CinemaDataManager.cinemaObject set by the list screen. When the launching intent
 * carries a TicketObject under "ticketCinemaObject", it instead comes from a background detail
 * query keyed by that ticket's cinema link id and id. Both paths end in initViewText, which fills
 * the views. Clicks open a map screen for the loaded cinema, collapse or expand the introduction,
 * copy the phone number to the clipboard, or close the screen.
 */
package org.obnotra.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.TicketObject;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ActivityEx;

/**
 * 影城详细
 * 
 */
public class CinemaDetailActivity extends ActivityEx implements View.OnClickListener {
	/** 影院名称 */
	private TextView cinemaNameText;
	/** 影院地址 */
	private TextView cinemaAddressText;
	/** 影院电话 */
	private TextView cinemaPhoneText;
	/** 影院交通 */
	private TextView cinemaTrafficText;
	/** 影院简介 */
	private RelativeLayout cinemaSummaryRel;
	/** 百度地图链接 */
	private Button baiduMapLink;
	/** 影院简介 */
	private TextView cinemaSummaryTv;
	/**
	 * Arrow icon beside the introduction header; its drawable follows showCinemaSummaryStatus.
	 */
	private ImageView cinemaSummaryImg;

	/** 返回按钮 */
	private Button backButton;

	/** 影院 */
	private Cinema cinemaObject = null;
	private TicketObject ticketObject = null;
	/**
	 * 1 while the introduction text is visible and 0 while it is hidden; actionCinemaSummary flips
	 * it on each tap of the header.
	 */
	private int showCinemaSummaryStatus = 1;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		setContentView(R.layout.cinema_detail);

		// Views are bound before parameters are read, because either path through
		// getParamFromParent ends up writing text into them.
		initViewModule();

		getParamFromParent();
	}

	private void initViewModule() {
		cinemaNameText = (TextView) findViewById(R.id.cinemaDetailName);
		cinemaAddressText = (TextView) findViewById(R.id.cinemaAddressText);
		cinemaPhoneText = (TextView) findViewById(R.id.cinemaPhoneText);
		cinemaPhoneText.setOnClickListener(this);
		cinemaTrafficText = (TextView) findViewById(R.id.cinemaTrafficText);
		cinemaSummaryRel = (RelativeLayout) findViewById(R.id.cinemaSummary);
		cinemaSummaryRel.setOnClickListener(this);
		cinemaSummaryImg = (ImageView) findViewById(R.id.cinemaSummaryImg);
		cinemaSummaryTv = (TextView) findViewById(R.id.cinemaSummaryText);
		baiduMapLink = (Button) findViewById(R.id.baiduMapLink);
		baiduMapLink.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.cinema_detail_back);
		backButton.setOnClickListener(this);
	}

	private void getParamFromParent() {
		Intent intent = getIntent();
		cinemaObject = CinemaDataManager.cinemaObject;
		ticketObject = (TicketObject) intent
				.getSerializableExtra("ticketCinemaObject");
		// A ticket extra wins over the shared cinema, so with a ticket present the detail is
		// always fetched again even if a shared cinema exists. With neither, the views keep their
		// layout text.
		if (cinemaObject != null && ticketObject == null) {
			initViewText(cinemaObject);
		} else if (ticketObject != null) {
			getCinemaDetail();
		}
	}

	private void initViewText(Cinema cinemaInfo) {
		String cinemaName = cinemaInfo.getName();
		String cinemaAddress = cinemaInfo.getAddress();
		String cinemaPhone = cinemaInfo.getTel();
		String cinemaTraffic = cinemaInfo.getTraffic();
		String cinemaSummary = cinemaInfo.getIntroduction();
		// A null name leaves the layout text in place, while the other four fields fall back to a
		// fixed placeholder when null or empty.
		if (cinemaName != null) {
			cinemaNameText.setText(cinemaName);
		}
		if (cinemaAddress != null && !cinemaAddress.equals("")) {
			cinemaAddressText.setText(cinemaAddress);
		} else {
			cinemaAddressText.setText("无");
		}
		if (cinemaPhone != null && !cinemaPhone.equals("")) {
			cinemaPhoneText.setText(cinemaPhone);
		} else {
			cinemaPhoneText.setText("无");
		}
		if (cinemaTraffic != null && !cinemaTraffic.equals("")) {
			cinemaTrafficText.setText(cinemaTraffic);
		} else {
			cinemaTrafficText.setText("无");
		}
		if (cinemaSummary != null && !cinemaSummary.equals("")) {
			cinemaSummaryTv.setText(cinemaSummary);
		} else {
			cinemaSummaryTv.setText("无");
		}
	}

	public void onClick(View paramView) {
		if (paramView == baiduMapLink) {
			Intent intent = new Intent();
			// Sends whatever cinemaObject holds at click time; the background query replaces it
			// when it completes.
			intent.putExtra("cinema", cinemaObject);
			intent.setClass(this, BaiduMapActivity.class);
			startActivity(intent);
		} else if (paramView == backButton) {
			finish();
		} else if (paramView == cinemaSummaryRel) {
			actionCinemaSummary();
		} else if (paramView == cinemaPhoneText) {
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copies the displayed text, trimmed, so when no number was known the placeholder text
			// is what gets copied.
			cm.setText(cinemaPhoneText.getText().toString().trim());
			CommonMethod.showToast(this, "内容已复制至剪贴板！", "short");
		}
	}

	/**
	 * 伸展收缩act
	 * */
	private void actionCinemaSummary() {
		// Header taps alternate. From the shown state the text is hidden and the arrow turned
		// right; from the hidden state both are restored.
		if (showCinemaSummaryStatus == 1) {
			cinemaSummaryImg.setImageDrawable(getResources().getDrawable(
					R.drawable.turn_right_white));
			cinemaSummaryTv.setVisibility(View.GONE);
			showCinemaSummaryStatus = 0;
		} else {
			cinemaSummaryImg.setImageDrawable(getResources().getDrawable(
					R.drawable.turn_down_white));
			cinemaSummaryTv.setVisibility(View.VISIBLE);
			showCinemaSummaryStatus = 1;
		}
	}

	/**
	 * 查询影城信息
	 **/
	private void getCinemaDetail() {
		new AsyncProgressiveTask<Void, Cinema>(this) {

			@Override
			protected Cinema doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
				Cinema cinema = CinemaDataParser.qryCinemaDetail(
						ticketObject.getCinemaLinkid(),
						ticketObject.getCinemaId());
				return cinema;
			}

			protected void onPostExecute(Cinema result) {
				// Replaces the held cinema with the fetched one, so the map button sends the same
				// cinema whose details are shown. The progress dialog is dismissed only after the
				// views are filled.
				cinemaObject = result;
				initViewText(cinemaObject);
				super.dismissProgressDialog();
			};

		}.execute();
	}
}
