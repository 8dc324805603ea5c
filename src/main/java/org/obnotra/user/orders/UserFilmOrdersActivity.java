/*
 * Shows the logged-in user's film orders between two dates and opens the detail screen for a
 * tapped order. On creation it wires the date fields, title buttons and list, then queries with
 * the default dates. Later queries come from the search button or pull-to-refresh, and both read
 * the two text fields. getUserOrderByTime fetches XML in the background, and paramOrderData parses
 * it into the shared userOrders field. onPostExecute then replaces that field before
 * userOrderListView rebuilds the adapter. Item clicks read userOrders at click time, so they see
 * whichever result was loaded last.
 */
package org.obnotra.user.orders;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.User;
import org.obnotra.object.UserOrder;
import org.obnotra.object.UserOrders;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.ListViewEx;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserFilmOrdersActivity extends ActivityEx implements
		View.OnClickListener {

	/**
	 * The logger is looked up by a fixed string rather than by this class, so its output appears
	 * under that name.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger("OrderRecordActivity");

	/* 获得当前年、月、日 */
	private Calendar calendar = Calendar.getInstance();

	private ListViewEx listView;

	private Button searchButton;
	private Button orderRecordBack;
	private EditText startTimeText;
	private EditText endTimeText;
	private TextView orderRecordTv;

	/**
	 * The default query range is computed once, from CommonMethod helpers, when the activity
	 * object is built; it also seeds the two date fields.
	 */
	private String startTime = CommonMethod.getMonthFormate(-1);
	private String endTime = CommonMethod.getDateFormat(0);

	/**
	 * Holds the last loaded result. paramOrderData assigns it during parsing and onPostExecute
	 * replaces it on both paths, so it stays null only until a logged-in query completes.
	 */
	private UserOrders userOrders = null;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		// The layout must be set before initComponents, because every findViewById there resolves
		// against it.
		setContentView(R.layout.user_film_orders);

		// 初始化组件
		initComponents();

		// 获取所有订单记录
		getUserOrderByTime(startTime, endTime);

	}

	// 初始化组件
	private void initComponents() {
		startTimeText = (EditText) findViewById(R.id.orderStartTime);
		startTimeText.setText(startTime);
		initTimeDialog(startTimeText);

		endTimeText = (EditText) findViewById(R.id.orderEndTime);
		endTimeText.setText(endTime);
		initTimeDialog(endTimeText);

		searchButton = (Button) findViewById(R.id.title_lay_style3_submitBt);
		searchButton.setOnClickListener(this);
		orderRecordBack = (Button) findViewById(R.id.title_lay_style3_backBt);
		orderRecordBack.setOnClickListener(this);

		orderRecordTv = (TextView) findViewById(R.id.title_lay_style3_title);
		orderRecordTv.setText(getApplicationContext().getResources().getString(
				R.string.orderRecord));

		listView = (ListViewEx) findViewById(R.id.orderRecord_listView);
	}

	/**
	 * @param targeText
	 *            功能：实现时间选择
	 */
	private void initTimeDialog(final EditText targeText) {
		// Tapping a date field opens a picker, and the chosen date overwrites the field's text as
		// year-month-day.
		targeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker always opens on the date captured in calendar when the activity was
				// built, not on the date already shown in the field.
				new DatePickerDialog(UserFilmOrdersActivity.this,
						new DatePickerDialog.OnDateSetListener() {
					// DatePicker months are zero-based, so monthOfYear + 1 gives the calendar
					// month: a picked monthOfYear of 2 is written as month 3.
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// 更新EditText控件日期 小于10加0
						targeText.setText(new StringBuilder().append(year)
								.append("-")
								.append(CommonMethod.formateDate((monthOfYear + 1)))
								.append("-")
								.append(CommonMethod.formateDate(dayOfMonth)));

					}
						},
						calendar.get(Calendar.YEAR), calendar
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
				// Because the touch is not consumed, the click listener above still runs and opens
				// the picker, while TYPE_NULL keeps the keyboard away.
				return false;
			}
		});
	}

	/**
	 * 用AsyncProgressiveTask获取订单记录
	 * 
	 * @param startTime
	 * @param endTime
	 */
	@SuppressWarnings("unchecked")
	private void getUserOrderByTime(final String startTime, final String endTime) {
		// Without a login no task runs, so the list and userOrders keep their previous state.
		boolean userStatus = SessionManager.getLoginStatus();

		if (userStatus) {
			new AsyncProgressiveTask<Void, UserOrders>(this) {

				@Override
				protected UserOrders doInBackground(Void... params)
						throws Exception {

					// The message goes to AsyncProgressiveTask's progress display;
					// dismissProgressDialog in onPostExecute closes it.
					publishProgress("正在加载 . . .");
					// 获取订单记录,能访问到，说明用户已登录
					User loginUser = SessionManager.getLoginUser();

					// startTime and endTime are sent as given, with no check here that start
					// precedes end.
					Object resultObject = WebService.phoneUserOrders(
							loginUser.getUserName(), startTime, endTime);

					LOGGER.debug("Reponse from [phoneUserOrders] : {}",resultObject);
					// Parsing runs on the background thread and also assigns the userOrders field
					// directly.
					return paramOrderData(resultObject);
				}

				@Override
				protected void onPostExecute(UserOrders userOrder) {
					// A result attribute of "0" is the only success case. A null parse result, a
					// missing attribute or any other code resets userOrders to an empty
					// UserOrders, so the list below shows no rows.
					if (userOrder == null || userOrder.getResult() == null
							|| !userOrder.getResult().equals("0")) {
						userOrders = new UserOrders();
						CommonMethod.showToast(getApplicationContext(), "查询订单出错！", "long");
					} else {
						userOrders = userOrder;
					}
					// The list is rebuilt on both paths, so an error clears any previously shown
					// orders.
					userOrderListView();
					dismissProgressDialog();

				}
			}.execute();
		} else {

			CommonMethod.showToast(getApplicationContext(), "你还没登录！", "long");
		}
	}

	/**
	 * 功能： 用戶点击一条记录，跳到用戶訂單详情,。
	 */

	private void userOrderListView() {

		// 用戶订单 ListView
		if (userOrders.getUserOrderList() == null
				|| userOrders.getUserOrderList().isEmpty()) {

			// The toast is only a notice; the adapter is still set, with no rows.
			CommonMethod.showToast(getApplicationContext(), "无订单记录!", "long");
		}
		listView.setAdapter(userOrderSimpleAdapter(userOrders));

		//下拉刷新
		listView.setonRefreshListener(new ListViewEx.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getUserOrders only starts an asynchronous query. onRefreshComplete runs right
				// away, so the refresh header resets before the new rows arrive in onPostExecute.
				getUserOrders();
				listView.onRefreshComplete();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is offset by one when indexing the order list, so position
				// 1 maps to the first order. The chosen UserOrder travels as the selectOrder
				// extra.
				Intent intent = new Intent();
				// 下拉刷新
				UserOrder userOrder = userOrders.getUserOrderList()
						.get(arg2 - 1);
				intent.putExtra("selectOrder", userOrder);
				intent.setClass(getApplicationContext(),
						UserFilmOrderInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private SimpleAdapter userOrderSimpleAdapter(UserOrders userOrders) {
		List<Map<String, Object>> listData = loadListViewData(userOrders);
		// The key array and the view-id array are paired by index: filmName fills orderItemTitle
		// and showDate fills orderItemShowDate.
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				UserFilmOrdersActivity.this, listData, R.layout.user_film_orders_item,
				new String[] { "filmName", "showDate" }, new int[] {
						R.id.orderItemTitle, R.id.orderItemShowDate });

		return simpleAdapter;
	}

	// 加载ListView数据
	private List<Map<String, Object>> loadListViewData(UserOrders userOrders) {

		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		// A null order list yields an empty row list, giving an adapter with no rows.
		List<UserOrder> listOrder = userOrders.getUserOrderList();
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

	// 解析订单数据
	private UserOrders paramOrderData(Object resultObject)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// The whole response is read through toString(), so resultObject must render as the XML
		// text itself.
		StringReader read = new StringReader(resultObject.toString());

		// An order is added to userOrderList only on its closing order tag. The list is handed to
		// userOrders only when the data element closes.
		List<UserOrder> userOrderList = null;
		UserOrder userOrder = null;

		try {

			parser.setInput(read);
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// Every parse starts with a fresh UserOrders in the shared field, so
					// attributes from an earlier response never carry over.
					userOrders = new UserOrders();
					userOrderList = new ArrayList<UserOrder>();

					break;
				case XmlPullParser.START_TAG:
					// Result and message come from attributes of the data element; a missing
					// attribute yields null, which onPostExecute treats as failure.
					if ("data".equals(parser.getName())) {
						userOrders.setResult(parser.getAttributeValue(null,
								"result"));
						userOrders.setMessage(parser.getAttributeValue(null,
								"message"));
					}
					// Every order field is copied as a string straight from an attribute of the
					// order element; child text is not read.
					if ("order".equals(parser.getName())) {
						userOrder = new UserOrder();

						userOrder.setTicketCount(parser.getAttributeValue(null,
								"ticketCount"));
						userOrder.setConfirmationId(parser.getAttributeValue(
								null, "confirmationId"));
						userOrder.setCinemaId(parser
								.getAttributeValue(null, "cinemaId"));
						userOrder.setCinemaLinkId(parser.getAttributeValue(
								null, "cinemaLinkId"));
						userOrder.setCinemaName(parser.getAttributeValue(null,
								"cinemaName"));

						userOrder.setShowDate(parser.getAttributeValue(null,
								"showDate"));
						userOrder.setShowTime(parser.getAttributeValue(null,
								"showTime"));

						userOrder.setFilmId(parser
								.getAttributeValue(null, "filmId"));

						userOrder.setFilmName(parser.getAttributeValue(null,
								"filmName"));
						userOrder.setPriceTotal(parser.getAttributeValue(null,
								"priceTotal"));
						userOrder.setFee(parser.getAttributeValue(null, "fee"));

					}

					break;
				case XmlPullParser.END_TAG:

					if ("order".equals(parser.getName())) {
						// These checks skip a closing order tag with no started order, and any
						// order that closes after the data element has detached the list.
						if (userOrder != null && userOrderList != null) {
							userOrderList.add(userOrder);
							userOrder = null;
						}
					}
					if ("data".equals(parser.getName())) {
						if (userOrderList != null && userOrders != null) {
							userOrders.setUserOrderList(userOrderList);
							userOrderList = null;
						}
					}

					break;

				default:
					break;
				}
				type = parser.next();
			}
			read.close();
		} finally {
			if (read != null) {
				read.close();
			}
		}

		return userOrders;
	}


	@Override
	protected void onResumeEx() {
		super.onResumeEx();
	}

	@Override
	public void onClick(View v) {
		// 查询订单列表
		if (v == searchButton) {
			// A search uses the current field text, not the default range.
			getUserOrders();
		}
		// 返回用戶中心
		if (v == orderRecordBack) {
			finish();
		}

	}

	// 点击查询
	private void getUserOrders() {

		String startTime = startTimeText.getText().toString();
		String endTime = endTimeText.getText().toString();

		// Only empty text is rejected here; a start date later than the end date still goes to the
		// query.
		if (startTime.equals("") || endTime.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "请输入开始时间和结束时间.",
					"short");

		} else // 开始时间和结束时间都输入才可以查询
		{
			getUserOrderByTime(startTime, endTime);
		}
	}
}
