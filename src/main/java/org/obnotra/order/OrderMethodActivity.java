package org.obnotra.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.BookingType;
import org.obnotra.object.Cinema;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.extend.ActivityEx;

/**
 * Shows the chosen film, cinema, hall, show time and locked seats, then lists the cinema's booking
 * types so the user can pick one. onCreateEx first looks up the views, then reads the intent
 * extras, and fills them only if the cinema, show and section arrived. Tapping a row marks that
 * BookingType as the only one with status true on the shared Cinema object. turnToNextActivity
 * then finds the marked type and passes every extra, plus that type, to the member card screen for
 * "MBC" or to the ticket screen otherwise. A shared MyCountDownTimer is bound to this screen's
 * countdown text on resume and cancelled on either back path.
 */
public class OrderMethodActivity extends ActivityEx implements View.OnClickListener{


	private Button orderMethodBackBt;
	private TextView orderMethodTitleTv;
	private ListView listView;
	private TextView orderMethod_filmName;
	private TextView orderMethod_cinemaName;
	private TextView orderMethod_filmLanguage;
	private TextView orderMethod_cinemaHall;
	private TextView orderMethod_showTime;
	private TextView orderMethod_seats;
	private TextView countdown_tips;
	private String orderNo = null;
    private String showTime = null; // 上个页面传递过来的放映时间
    private String showHall = null; // 上个页面传递过来的放映厅名称
	private Cinema cinemaObject = null;
	private Show showObject = null;
	private Section selectSection = null;
	private SeatLock lockSeats = null;
	private boolean isFirst = true;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.order_method);
		// Must run before getParentData, because initComponent writes to the views found here.
		preInitComponent();
		getParentData();
		
	}
	
	private void getParentData() {
		Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
		showTime = intent.getStringExtra("showTime");
		showHall = intent.getStringExtra("hallName");
		cinemaObject = (Cinema) intent.getSerializableExtra("cinemaObject");
		showObject = (Show) intent.getSerializableExtra("showObject");
		selectSection = (Section) intent.getSerializableExtra("selectSection");
		lockSeats = (SeatLock)intent.getSerializableExtra("lockSeats");
		// orderNo, showTime, hallName and lockSeats may be missing without blocking the screen;
		// formateSeatStr returns an empty string for missing seats. If any of the three required
		// objects is missing, only the toast appears and the list gets no adapter.
		if (cinemaObject == null || showObject == null || selectSection == null) {
			CommonMethod.showToast(getApplicationContext(), "数据出错", "long");
		} else {
		   initComponent();
		}
	}
	
	private void preInitComponent() {
		orderMethodBackBt = (Button)findViewById(R.id.title_lay_style2_backBt);
		orderMethodBackBt.setOnClickListener(this);
		orderMethodTitleTv = (TextView)findViewById(R.id.title_lay_style2_title);
		orderMethodTitleTv.setText(getApplicationContext().getResources().getString(R.string.order_method));
		orderMethod_filmName = (TextView) findViewById(R.id.orderMethod_filmName);
		orderMethod_cinemaName = (TextView) findViewById(R.id.orderMethod_cinemaName);
		orderMethod_filmLanguage = (TextView) findViewById(R.id.orderMethod_filmLanguage);
		orderMethod_cinemaHall = (TextView) findViewById(R.id.orderMethod_cinemaHall);
		orderMethod_showTime = (TextView) findViewById(R.id.orderMethod_showTime);
		orderMethod_seats = (TextView) findViewById(R.id.orderMethod_seats);
		countdown_tips = (TextView) findViewById(R.id.countDownTextView);
		listView = (ListView)findViewById(R.id.orderMethodListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The order matters: turnToNextActivity finds the choice through the status flags
				// that actionBookingStatus sets just before it.
				actionBookingStatus(position);
				turnToNextActivity();
			}
		});
	}

	private void initComponent() {
		orderMethod_filmName.setText(showObject.getFilm().getName());
		orderMethod_cinemaName.setText(cinemaObject.getName());
		orderMethod_filmLanguage.setText(showObject.getFilm().getLanguage());
		orderMethod_cinemaHall.setText(showHall);
		orderMethod_showTime.setText(showTime);
		orderMethod_seats.setText(formateSeatStr());
		if (isFirst) {
			isFirst = false;
		} 
		initOrderMethodListView();
	
	}
	
	private void initOrderMethodListView() {
		// Without booking types no adapter is set, so no row can be tapped and turnToNextActivity
		// never runs on a null list.
		if (cinemaObject == null || cinemaObject.getBookingTypes() == null || cinemaObject.getBookingTypes().isEmpty()) {
			CommonMethod.showToast(getApplicationContext(), "该影院没有开通支付方式，无法继续购票！", "long");
		} else {
			listView.setAdapter(new bookingTypeListAdapter(this, cinemaObject));
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == orderMethodBackBt) {
			finish();
			// Both back paths finish and cancel the shared timer, so its countdown does not keep
			// running after the user leaves the order flow.
			if (MyCountDownTimer.globalTimer != null) {
				MyCountDownTimer.globalTimer.cancel();
			}
		}
	}
	
	/*
	 * 这里主要用来捕获系统键盘的返回事件（屏幕下方的那个事件）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (MyCountDownTimer.globalTimer != null) {
				MyCountDownTimer.globalTimer.cancel();
			}
			// Returning true consumes the back key, so the default handling does not run after
			// finish.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Builds one "row排column号;" entry per seat, with a semicolon after the last one as well. For
	 * example, seats at row 5, columns 7 and 8 give "5排7号;5排8号;". A null lockSeats gives "".
	 */
	private String formateSeatStr() {
		String seatStr = "";
		if (lockSeats != null) {
			List<Seat> listSeat = lockSeats.getSeatList();
			for (int i = 0; i < listSeat.size(); i++) {
				String rowId = listSeat.get(i).getRowId();
				String colId = listSeat.get(i).getColumnId();
				seatStr += rowId + "排" + colId + "号;";
			}
			return seatStr;
		}
		return seatStr;
	}
	
	private void turnToNextActivity() {
		BookingType tempBookType = null;
		// Keeps the last type whose status is true. actionBookingStatus leaves only the tapped one
		// true: tapping position 1 of three gives false, true, false and selects index 1.
		for (int i =0; i < cinemaObject.getBookingTypes().size(); i++) {
			if (cinemaObject.getBookingTypes().get(i).getStatus()) {
				tempBookType = cinemaObject.getBookingTypes().get(i);
			}
		}
		if (tempBookType == null) {
			CommonMethod.showToast(getApplicationContext(), "请选择支付方式", "long");
		} else {
			// Only "MBC" goes to the member card screen; every other payment method goes to ticket
			// selection.
			if (tempBookType.getPaymentMethod().equals("MBC")) {
				turnToSelectMemberCard(tempBookType);
			} else {
				turnToSelectTicket(tempBookType);
			}
		}
	}

	/**
	 * Passes along the same extras this screen received, plus the chosen type. The cleared
	 * countdown text is filled in again by onResumeEx if the user comes back here.
	 */
	private void turnToSelectTicket(BookingType tempBookType) {
		Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("cinemaObject", cinemaObject);
		intent.putExtra("showObject", showObject); 
		intent.putExtra("hallName", showHall); 
		intent.putExtra("showTime", showTime); 
		intent.putExtra("selectSection", selectSection); 
		intent.putExtra("lockSeats", lockSeats);
		intent.putExtra("bookingType",tempBookType);
		intent.setClass(this, SelectTicketActivity.class);
		startActivity(intent);
		countdown_tips.setText("");
	}
	
	private void turnToSelectMemberCard(BookingType tempBookType) {
		Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("cinemaObject", cinemaObject);
		intent.putExtra("showObject", showObject); 
		intent.putExtra("hallName", showHall); 
		intent.putExtra("showTime", showTime); 
		intent.putExtra("selectSection", selectSection); 
		intent.putExtra("lockSeats", lockSeats);
		// The extra showType "selectMemberCard" is added here and not in turnToSelectTicket.
		intent.putExtra("showType", "selectMemberCard");
		intent.putExtra("bookingType",tempBookType);
		intent.setClass(this, MemberCardManagerActivity.class);
		startActivity(intent);
		countdown_tips.setText("");
	}
	
	/**
	 * Changes the BookingType objects of cinemaObject itself, so the chosen flag also goes with
	 * the cinemaObject extra into the next screen.
	 */
	private void actionBookingStatus(int position) {
		for (int i = 0; i < cinemaObject.getBookingTypes().size(); i++) {
			if (i == position) {
				cinemaObject.getBookingTypes().get(i).setStatus(true);
			} else {
				cinemaObject.getBookingTypes().get(i).setStatus(false);
			}
		}
	}
	
	@Override
	protected void onResumeEx() {
		super.onResumeEx();
		// Points the shared timer at this screen's countdown view each time the screen comes back,
		// since other screens may have bound it to their own views.
		if (MyCountDownTimer.globalTimer != null) {
			MyCountDownTimer.globalTimer.setMyCountDownTimer(this, countdown_tips);
		}
	}
	
	@Override
	protected String[] obtainInterestActions() {
		// Returns the three Config action names this screen reports to its base class.
		String[] actions = {Config.Action.RETURN_TO_MAIN_ACTION, Config.Action.EXIT_PROGRAM_ACTION, Config.Action.RETURN_TO_SEAT_ACTION};
		return actions;
	}
	
	private static class bookingTypeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Cinema cinema;
		private List<BookingType> listData;
		/**
		 * Caches the built view per position and ignores convertView, so each row is built once.
		 * Later calls return the same view, and its text does not follow later changes to
		 * listData.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		

		public bookingTypeListAdapter(Activity argActivity, Cinema cinemaObject) {
			mInflater = LayoutInflater.from(argActivity);
			this.cinema = cinemaObject;
			this.listData = this.cinema.getBookingTypes();
			
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = rowViews.get(position);
			if (rowView == null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			rowView = mInflater.inflate(R.layout.order_method_item, null);
			rowView.setLayoutParams(lp);

			ViewHolder holder = new ViewHolder();
			holder.bookingTypeName = (TextView) rowView.findViewById(R.id.orderMethodItemOne);
			holder.noticeTv = (TextView) rowView.findViewById(R.id.orderMethodItemThree);
			BookingType temp = listData.get(position);
			// The label is numbered from 1 and joins the payment name with the booking method. For
			// example, position 0 with "ALI" and "安全购票" gives "1、支付宝安全购票", with the notice
			// "需安装支付宝客户端。".
			int num = position + 1;
			String bookingTypeName;
			String noticeStr = "";
			if (temp.getPaymentMethod().equals("CASH")) {
				bookingTypeName = "现金";
				noticeStr = "需提前40分钟到影城付款取票。";
			} else if (temp.getPaymentMethod().equals("MBC")) {
				bookingTypeName = "会员卡";
				noticeStr = "需持有“" + cinema.getName() + "”储值会员卡";
				// For member cards, only the "订票" booking method adds a second notice line about
				// paying with the card at the cinema.
				if(temp.getBookingMethod().equals("订票")) {
					noticeStr += "\n" + "需提前40分钟，持会员卡到影城付款取票。";
				}
			} else if (temp.getPaymentMethod().equals("ALI")) {
				bookingTypeName = "支付宝";
				if(temp.getBookingMethod().equals("安全购票")) {
					noticeStr = "需安装支付宝客户端。";
				} else {
					noticeStr = "需持有支付宝账号。";
				}
			} else {
				// An unrecognised payment method gets the label "未知" and an empty notice.
				bookingTypeName = "未知";
			}
			bookingTypeName = num + "、" + bookingTypeName + temp.getBookingMethod();
			holder.bookingTypeName.setText(bookingTypeName);
			holder.noticeTv.setText(noticeStr);
			rowViews.put(position, rowView);
		}
			return rowView;
		}
		
		static class ViewHolder {
			TextView bookingTypeName;
			TextView noticeTv;
		}
	}

}
