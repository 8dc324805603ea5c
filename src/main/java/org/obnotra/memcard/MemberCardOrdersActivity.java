/*
 * Lists a member card's orders for a date range and opens a detail screen for a tapped order. The
 * card and card info arrive as intent extras; views are looked up only when one of them is
 * present, and the first query runs with default dates only when the card is present. Each query
 * requires a logged-in session, runs in a progressive background task, and stores its result in
 * userOrders, which both the adapter and the item click handler read. A pull refresh or the search
 * button checks the date fields before querying again.
 */
package org.obnotra.memcard;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.UserOrder;
import org.obnotra.object.UserOrders;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.ListViewEx;
import org.obnotra.util.ListViewEx.OnRefreshListener;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;

/**
 * 会员卡消费记录
 *
 */
public class MemberCardOrdersActivity extends ActivityEx implements OnClickListener {
	/**
	 * View fields are found in initView and stay null when neither extra was given.
	 */
	private ListViewEx listView;
	private EditText startTimeText;
	private EditText endTimeText;
	private TextView memberCardOrdersTv;
	private MemberCardInfo memberCardInfo;
	/**
	 * Captured at construction; both pickers open at this date rather than at the date shown in
	 * their field.
	 */
	private Calendar calendar;
	private Button searchButton;
	private Button backButton;
	private CardRelation memberCard;
	private String startTime;
	private String endTime;
	/**
	 * Holds the latest query result; a failed query stores an empty UserOrders instead, and item
	 * clicks index into whatever is stored here.
	 */
	private UserOrders  userOrders = null;
	
	public MemberCardOrdersActivity() {
		calendar = Calendar.getInstance();
		startTime = CommonMethod.getMonthFormate(-1);
		endTime = CommonMethod.getDateFormat(0);
	}

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_orders);
		initView();
		// The first query runs right after initView with the default dates, only when the
		// selected card was given.
		if (memberCard != null) {
			getMemberOrdersByTime(startTime, endTime);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = this.getIntent();
		memberCard = (CardRelation) intent.getSerializableExtra("selectCard");
		memberCardInfo = (MemberCardInfo) intent.getSerializableExtra("memberCardInfo");
		// Either extra is enough to bind the views, but a query also needs memberCard, which
		// onCreateEx checks separately.
		if (memberCard != null || memberCardInfo != null) {
			startTimeText = (EditText) this.findViewById(R.id.orderStartTime);
			startTimeText.setText(startTime);
			initTimeDialog(startTimeText);
			endTimeText = (EditText) this.findViewById(R.id.orderEndTime);
			endTimeText.setText(endTime);
			initTimeDialog(endTimeText);
			searchButton = (Button) this.findViewById(R.id.title_lay_style3_submitBt);
			searchButton.setOnClickListener(this);
			backButton = (Button) this.findViewById(R.id.title_lay_style3_backBt);
			backButton.setOnClickListener(this);
			memberCardOrdersTv = (TextView) this.findViewById(R.id.title_lay_style3_title);
			memberCardOrdersTv.setText(this.getResources().getString(R.string.member_card_orders));
			listView = (ListViewEx) this.findViewById(R.id.orderRecord_listView);
		}
	}
	
	/**
	 * 初始化时间对话框
	 * @param targeText
	 */
	private void initTimeDialog(final EditText targeText) {
		targeText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new DatePickerDialog(MemberCardOrdersActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, so one is added before formatting.
						targeText.setText(new StringBuilder(String.valueOf(year)).append("-").
								append(CommonMethod.formateDate(monthOfYear+1)).append("-")
								.append(CommonMethod.formateDate(dayOfMonth)));
					}
				},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		targeText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TYPE_NULL keeps the soft keyboard away; returning false lets the touch reach the
				// click listener that opens the picker.
				targeText.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
	}
	
	/**
	 * 根据时间查询会员卡消费记录
	 * @param startTime
	 * @param endTime
	 */
	private void getMemberOrdersByTime(final String startTime, final String endTime) {
		// When the session is not logged in, only a toast is shown and the current list stays as
		// it was.
		boolean userStatus = SessionManager.getLoginStatus();
		if(userStatus) {
		new AsyncProgressiveTask<Void, UserOrders>(this) {
			@Override
			protected UserOrders doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = format.parse(endTime);
				// The end date is parsed as yyyy-MM-dd and passed through getDateFormatDay with
				// offset 1 before being sent.
				String et = CommonMethod.getDateFormatDay(date, 1);
				UserOrders memberCardOrders = MemberDataParser.qryMemberCardOrders(memberCard.getCinemaLinkId(),
																memberCard.getCardFacadeCd(),
																memberCard.getCardPass(),
																startTime,et);
				return memberCardOrders;
			}

			@Override
			protected void onPostExecute(UserOrders userOrder) {
				// Only a result of "0" is kept; anything else stores an empty UserOrders and shows
				// a toast, with the server message appended when a response exists.
				if(null != userOrder && null != userOrder.getResult() && userOrder.getResult().equals("0")) {
					userOrders = userOrder;
				} else {
					userOrders = new UserOrders();
					CommonMethod.showToast(getApplicationContext(), "订单查询出错！" + (userOrder == null ? "" : userOrder.getMessage()), "long");
				}
				// The list is rebuilt before the progress dialog is dismissed, on success and on
				// failure alike.
				memberOrdersListView();
				dismissProgressDialog();
			}
		}.execute();
		} else {
			CommonMethod.showToast(getApplicationContext(), "你还没登录！", "long");
		}
	}
	
	/**
	 * 加载会员卡消费记录
	 */
	private void memberOrdersListView() {
		// A null or empty order list only adds a toast; the adapter is still set, which clears
		// rows from an earlier query.
		if(userOrders.getUserOrderList() == null || userOrders.getUserOrderList().isEmpty()){
			CommonMethod.showToast(this, "无订单记录!", "long");
		}
		listView.setAdapter(memberCardOrderSimpleAdapter(userOrders));
		// Listeners are set again on each load, replacing those from the previous load.
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMemberOrders();
				 listView.onRefreshComplete();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				gotoMemberCardOrderInfoActivity(arg2);
			}
		});
	}
	
	/**
	 * 进入会员卡消费记录详细页
	 * @param postion
	 */
	private void gotoMemberCardOrderInfoActivity(int postion) {
		Intent intent = new Intent();
		// The clicked position is reduced by one before indexing, so position 1 opens the first
		// order at index 0.
		UserOrder memberOrder = userOrders.getUserOrderList().get(postion - 1);
		// These extra keys are the ones MemberCardOrderInfoActivity reads, and it closes itself if
		// either value is null.
		intent.putExtra("memberCardInfo", memberCardInfo);
		intent.putExtra("selectOrder", memberOrder);
		intent.setClass(getApplicationContext(), MemberCardOrderInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 填充会员消费记录的数据
	 * @param userOrders
	 * @return simpleAdapter
	 */
	private SimpleAdapter memberCardOrderSimpleAdapter(UserOrders userOrders) {
		List<HashMap<String, Object>> listData = loadListViewData(userOrders);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
													    listData, 
													    R.layout.user_film_orders_item, 
													    new String[]{"filmName", "showDate"},
													    new int[]{R.id.orderItemTitle,R.id.orderItemShowDate});
		return simpleAdapter;
	}
	
	/**
	 * 装载数据
	 * @param userOrders
	 * @return listData
	 */
	private List<HashMap<String, Object>> loadListViewData(UserOrders userOrders) {
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		List<UserOrder> listOrder = userOrders.getUserOrderList();
		if(null != listOrder) {
			for (int i = 0; i < listOrder.size(); i++) {
				UserOrder userOrder = listOrder.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filmName", userOrder.getFilmName());
				// Show date and show time are merged into one string by getDateTimeFormat.
				map.put("showDate", CommonMethod.getDateTimeFormat(userOrder.getShowDate(),userOrder.getShowTime()));
				listData.add(map);
			}
			return listData;
		} else {
			return listData;
		}
	}

	@Override
	protected void onResumeEx() {
		super.onResumeEx();
	}
	
	/**
	 * 查询会员卡消费记录
	 */
	private void getMemberOrders() {
		String startTime = startTimeText.getText().toString();
		String endTime = endTimeText.getText().toString();
		if (startTime.equals("") || endTime.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "请输入开始时间和结束时间!", "long");
			return ;
		} else if (CommonMethod.stringChangeDate(startTime).after(CommonMethod.stringChangeDate(endTime))) {
			CommonMethod.showToast(this, "开始时间不能大于结束时间！", "long");
			return ;
		}
		getMemberOrdersByTime(startTime, endTime);
	}

	@Override
	public void onClick(View v) {
		// Two separate checks; each button is matched on its own.
		if (v == searchButton) {
			getMemberOrders();
		}
		if(v == backButton) {
			this.finish();
		}
	}
}
