/*
 * Fragment form of the order list: shows the logged-in user's film orders between two chosen dates
 * and opens an order's details on tap. onCreateView inflates the layout, wires the date pickers
 * and the search button, and starts a query with the default range. getUserOrderByTime fetches and
 * parses orders through UserDataParser in the background while a loading layout is shown. It then
 * stores the result in userOrders and rebuilds the list adapter. Searches from the button are
 * validated before taking the same path.
 */
package org.obnotra.user.orders;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.UserOrder;
import org.obnotra.object.UserOrders;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.UserDataParser;

public class UserFilmOrdersFragment extends Fragment implements View.OnClickListener {

	/* 获得当前年、月、日 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * The host activity is cached in onCreate and supplies the context for dialogs, toasts, the
	 * adapter and the detail Intent, so it is usable only after onCreate.
	 */
	private Activity pactivity;

	private ListView listView;
	private LinearLayout loadingLay;

	private EditText startTimeText;
	private EditText endTimeText;
	private Button userFilmOrdersSearchBt;
	/**
	 * The defaults come from CommonMethod with offsets -1 and 1; they seed both fields and the
	 * first query.
	 */
	private String startTime = CommonMethod.getMonthFormate(-1);
	private String endTime = CommonMethod.getMonthFormate(1);
	private UserOrders userOrders = null;

	/**
	 * Takes no arguments; all starting state comes from the field initializers.
	 */
	static UserFilmOrdersFragment newInstance() {
		UserFilmOrdersFragment newFragment = new UserFilmOrdersFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; the fragment is already attached to its activity at this
		// stage of the lifecycle.
		pactivity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.user_film_orders_fragment,
				container, false);

		startTimeText = (EditText) view.findViewById(R.id.orderStartTime);
		startTimeText.setText(startTime);
		initTimeDialog(startTimeText);

		endTimeText = (EditText) view.findViewById(R.id.orderEndTime);
		endTimeText.setText(endTime);
		initTimeDialog(endTimeText);

		listView = (ListView) view.findViewById(R.id.userFilmOrdersListView);
		loadingLay = (LinearLayout) view.findViewById(R.id.loadingLay);

		userFilmOrdersSearchBt = (Button) view
				.findViewById(R.id.userFilmOrdersSearch);
		userFilmOrdersSearchBt.setOnClickListener(this);

		// 获取所有订单记录
		getUserOrderByTime(startTime, endTime);

		// The view is returned before the task finishes; onPostExecute fills listView later.
		return view;
	}

	/**
	 * @param targeText
	 *            功能：实现时间选择
	 */
	private void initTimeDialog(final EditText targeText) {
		targeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the date held in calendar since the fragment was created.
				// Chosen dates are written as year-month-day, the shape that getUserOrderByTime
				// parses with yyyy-MM-dd.
				new DatePickerDialog(pactivity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 更新EditText控件日期 小于10加0
								targeText.setText(new StringBuilder()
										.append(year)
										.append("-")
										.append(CommonMethod
												.formateDate((monthOfYear + 1)))
										.append("-")
										.append(CommonMethod
												.formateDate(dayOfMonth)));
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// 设置不能直接输入时间
		targeText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 关闭软键盘输入，事件继续传递
				targeText.setInputType(InputType.TYPE_NULL);
				// Because the touch is not consumed, the click listener still opens the picker,
				// while TYPE_NULL keeps the keyboard away.
				return false;
			}
		});
	}

	// 点击查询
	private void getUserOrders() {
		String startTime = startTimeText.getText().toString();
		String endTime = endTimeText.getText().toString();
		if (startTime.equals("") || endTime.equals("")) {
			CommonMethod
					.showToast(pactivity, "请输入开始时间和结束时间！", "long");

		} else {
			// Both texts go through stringChangeDate, and only a start strictly after the end is
			// rejected, so equal dates pass.
			if (CommonMethod.stringChangeDate(startTime).after(
					CommonMethod.stringChangeDate(endTime))) {
				CommonMethod.showToast(pactivity, "开始时间不能大于结束时间！",
						"long");

			} else
				getUserOrderByTime(startTime, endTime);
		}
	}

	// 用AsyncTaskEx获取订单记录

	private void getUserOrderByTime(final String startTime, final String endTime) {
		boolean userStatus = SessionManager.getLoginStatus();

		if (userStatus) {
			new AsyncTaskEx<Void, Void, UserOrders>(pactivity) {

				@Override
				protected UserOrders doInBackground(Void... params)
						throws Exception {
					// The end text is parsed with the picker's yyyy-MM-dd shape and passed through
					// getDateFormatDay with an offset of 1 before the request. The field text
					// itself is left unchanged. Text in another shape makes parse throw.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String et = CommonMethod.getDateFormatDay(
							format.parse(endTime), 1);
					// 获取订单记录,能访问到，说明用户已登录
					return UserDataParser.getUserFilmOrders(SessionManager
							.getLoginUser().getUserName(), startTime, et);

				}

				@Override
				protected void onPreExecute() {
					// The loading layout is shown before the task runs and hidden again in both
					// onCancelled and onPostExecute.
					loadingLay.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onCancelled(Exception e) {
					loadingLay.setVisibility(View.GONE);
					super.onCancelled(e);
				}

				@Override
				protected void onPostExecute(UserOrders userOrder) {
					loadingLay.setVisibility(View.GONE);
					// Success again requires result "0". On failure the server message is appended
					// to the toast; a null result appends nothing.
					if (userOrder == null || userOrder.getResult() == null
							|| !userOrder.getResult().equals("0")) {
						userOrders = new UserOrders();
						CommonMethod.showToast(pactivity,
								"查询订单出错！" + (userOrder != null ? userOrder.getMessage() : ""), "long");
					} else {
						userOrders = userOrder;
					}

					// The list is rebuilt on both paths, so a failed query shows no rows.
					userOrderListView();
				}
			}.execute();
		} else {

			CommonMethod.showToast(pactivity, "你还没登录！", "long");
		}
	}

	/**
	 * 功能： 用戶点击一条记录，跳到用戶訂單详情,。
	 */

	private void userOrderListView() {

		// 用戶订单 ListView
		if (userOrders.getUserOrderList() == null
				|| userOrders.getUserOrderList().isEmpty()) {
			CommonMethod.showToast(pactivity, "无订单记录!", "long");
		}
		listView.setAdapter(userOrderSimpleAdapter(userOrders));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();

				// Here the position indexes the order list directly, so row 0 is the first order.
				UserOrder userOrder = userOrders.getUserOrderList().get(arg2);
				intent.putExtra("selectOrder", userOrder);
				intent.setClass(pactivity, UserFilmOrderInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private SimpleAdapter userOrderSimpleAdapter(UserOrders userOrders) {
		List<Map<String, Object>> listData = loadListViewData(userOrders);
		SimpleAdapter simpleAdapter = new SimpleAdapter(pactivity, listData,
				R.layout.user_film_orders_item, new String[] { "filmName",
						"showDate" }, new int[] { R.id.orderItemTitle,
						R.id.orderItemShowDate });

		return simpleAdapter;
	}

	// 加载ListView数据
	private List<Map<String, Object>> loadListViewData(UserOrders userOrders) {

		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		List<UserOrder> listOrder = userOrders.getUserOrderList();
		// A null order list yields an empty row list.
		if (listOrder != null) {
			for (int i = 0; i < listOrder.size(); i++) {
				UserOrder userOrder = listOrder.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filmName", userOrder.getFilmName());

				// showDate和showTime拼接起来格式化 转换为dataTime，在传递
				map.put(
						"showDate",
						CommonMethod.getDateTimeFormat(userOrder.getShowDate(),
								userOrder.getShowTime()));
				listData.add(map);
			}
		}
		return listData;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 查询订单列表
		if (v == userFilmOrdersSearchBt) {
			// Only the search button registers this listener; the date fields use their own
			// listeners from initTimeDialog.
			getUserOrders();
		}
	}

}
