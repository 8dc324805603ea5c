/*
 * Shows the recharge records of the member card passed in the launching intent under "selectCard",
 * for a date range kept in two text fields that are filled only by date pickers. On creation the
 * fields get default start and end strings, each gets a picker, and a first query runs with those
 * defaults. Later queries come from the submit button or the list's pull-to-refresh, which read
 * the fields back and check them first. Each query runs through AsyncTaskEx and carries a sequence
 * number, so only the newest reply replaces listRecord and rebuilds the list adapter.
 */
package org.obnotra.memcard;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Record;
import org.obnotra.object.Records;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.ListViewEx;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * The class is used to show more information for the membercard recharge
 * records.
 */
public class MemberCardRechargeRecordsActivity extends ActivityEx implements
		View.OnClickListener {
	@ViewId(R.id.title_lay_style3_backBt)
	private Button rechargeRecordsBackBt;
	@ViewId(R.id.title_lay_style3_submitBt)
	private Button rechargeRecordsSubmitBt;
	@ViewId(R.id.title_lay_style3_title)
	private TextView rechargeRecordsTitleTv;
	// The list is used to show the content of the member card recharge.
	@ViewId(R.id.rechargeRecordsListView)
	private ListViewEx listView;
	@ViewId(R.id.rechargeRecordsStartTime)
	private EditText startTimeText;
	@ViewId(R.id.rechargeRecordsEndTime)
	private EditText endTimeText;
	@ViewId(R.id.loadingLay)
	private LinearLayout loadingLay;
	
	/**
	 * Base date for both pickers; each click clones it, so the instance itself is never shifted.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Used only for the first query and the initial field text; later queries read the fields
	 * instead.
	 */
	private String startTime = CommonMethod.getMonthFormate(-1); 
	private String endTime = CommonMethod.getDateFormat(0); 
	
	private List<Record> listRecord;
	private CardRelation memberCard;
	/**
	 * Count of started queries; onPostExecute compares its captured value against this to drop
	 * stale replies.
	 */
	private int querySeq;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_recharge_records);

		ComponentInitializer.initializeFields(this);

		initView();
	}

	private void initView() {
		// Must be set before the first query, because the background step reads the cinema link
		// id, card number and password from it.
		memberCard = (CardRelation) getIntent()
				.getSerializableExtra("selectCard");
		rechargeRecordsBackBt.setOnClickListener(this);
		rechargeRecordsSubmitBt.setOnClickListener(this);
		rechargeRecordsTitleTv.setText("会员卡充值记录");
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);
		
		// The start picker opens one month before the base date, the end picker on the base date
		// itself.
		initTimeDialog(startTimeText,-1);
		initTimeDialog(endTimeText,0);
		
		getMemberCardRechargeRecords(startTime,endTime);
	}

	private void getMemberCardRechargeRecords(final String startTime,final String endTime) {
		// Only the result of the most recently started query is applied.
		final int seq = ++querySeq;
		// seq is captured as a final copy so the callbacks can later tell whether a newer query
		// has started since.
		new AsyncTaskEx<Void, Void, Records>(MemberCardRechargeRecordsActivity.this) {
			@Override
			protected Records doInBackground(Void... params) throws Exception {
				// A malformed end date throws ParseException here, inside the background step,
				// since doInBackground is declared to throw Exception.
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The end date is passed through getDateFormatDay with offset 1, and the result is
				// the upper bound sent to the server.
				String et = CommonMethod.getDateFormatDay(sdf.parse(endTime), 1);
				Records stories = MemberDataParser.qryMemberCardRechargeRecords(
						memberCard.getCinemaLinkId(), 
						memberCard.getCardFacadeCd(), 
						memberCard.getCardPass(),
						startTime,
						et
						);
				return stories;
			}

			protected void onPreExecute() {
				loadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			protected void onCancelled(Exception e) {
				loadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}
			
			protected void onPostExecute(Records re) {
				// Example: query 1 starts (querySeq=1), then query 2 (querySeq=2); when reply 1
				// arrives, 1 != 2, so it returns without hiding the spinner or touching the list.
				if (seq != querySeq) {
					return ;
				}
				loadingLay.setVisibility(View.GONE);
				// Only a result code of "0" counts as success; otherwise the toast appends the
				// server message, or nothing when the reply is null.
				if (re != null && re.getResult()!= null&& re.getResult().equals("0")) {
					listRecord = re.getListRecord();
					// A null or empty list becomes an empty ArrayList, so the rebuilt adapter has
					// zero rows and rows from an earlier range disappear.
					if (listRecord == null || listRecord.isEmpty()) {
						listRecord = new ArrayList<Record>();
						CommonMethod
								.showToast(MemberCardRechargeRecordsActivity.this,
										"你还没有充值记录！", "long");
					}
					initListView();
				} else {
					CommonMethod.showToast(MemberCardRechargeRecordsActivity.this,
							"查询失败！" + (re != null ? re.getMessage() : ""), "long");
				}
			}
		}.execute();
	}

	private void initListView() {
		// Runs after every successful query, replacing both the adapter and the refresh listener.
		listView.setAdapter(memberCardRecordsSimpleAdapter(listRecord));
		listView.setonRefreshListener(new ListViewEx.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This only starts a new async query, so the refresh indicator is closed at once,
				// not when the data arrives.
				getMemberCardRechargeRecords();
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Reads the range from the fields rather than the fields of this class, so picker changes take
	 * effect.
	 */
	private void getMemberCardRechargeRecords(){
		String startTime = startTimeText.getText().toString();
		String endTime = endTimeText.getText().toString();
		if(startTime!=null && !startTime.equals("") && endTime!=null && !endTime.equals("")){
			// Equal dates pass because after() is false for them; for example 2-10 to 2-09 is
			// rejected with a toast.
			if(CommonMethod.stringChangeDate(startTime).after(CommonMethod.stringChangeDate(endTime))){
				CommonMethod.showToast(MemberCardRechargeRecordsActivity.this, "开始时间不能大于结束时间！", "long");
			}else{
				getMemberCardRechargeRecords(startTime,endTime);
			}
		}else{
			CommonMethod.showToast(getApplicationContext(), "请输入开始时间和结束时间.", "short");
		}
	}

	/**
	 * Keys and view ids pair up by position: rechargeAmt goes to item one, and so on through
	 * cinemaName to item six.
	 */
	private SimpleAdapter memberCardRecordsSimpleAdapter(List<Record> listRecord) {
		List<HashMap<String, Object>> listData = loadListViewData(listRecord);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData,
				R.layout.member_card_recharge_records_list_item, new String[] {
						"rechargeAmt", "rechargeDate", "balanceBefore",
						"balanceAfter", "rechargeMarking", "cinemaName" },
				new int[] { R.id.records_list_item_one,
						R.id.records_list_item_two, R.id.records_list_item_three,
						R.id.records_list_item_four, R.id.records_list_item_five,
						R.id.records_list_item_six });
		return simpleAdapter;
	}

	/**
	 * Turns each record into a map of display strings; a null list yields an empty list.
	 */
	private List<HashMap<String, Object>> loadListViewData(
			List<Record> listRecord) {
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		Record record;
		if (listRecord != null) {
			for (int i = 0; i < listRecord.size(); i++) {
				record = listRecord.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Amount fields get a currency label prefixed, while the date and cinema name are
				// shown unchanged.
				map.put("rechargeAmt", "充值：￥" + record.getRechargeAmt());
				map.put("rechargeDate", record.getRechargeDate());
				map.put("balanceBefore", "充值前：￥" + record.getBalanceBefore());
				map.put("balanceAfter", "充值后：￥" + record.getBalanceAfter());
				map.put("rechargeMarking", "获取积分：" + record.getRechargeMarking());
				map.put("cinemaName", record.getCinemaName());
				listData.add(map);
			}
			return listData;
		}
		return listData;
	}
	
	private void initTimeDialog(final EditText targeText,final int offset){

		targeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloning keeps the offset from piling up; adding to calendar directly would move
				// the date one more month back on each click.
				Calendar date = (Calendar) calendar.clone();
				// Example: with a base date of 15 March and offset -1, the picker opens on 15
				// February.
				date.add(Calendar.MONTH, offset);
				new DatePickerDialog(MemberCardRechargeRecordsActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based from DatePicker, so 1 is added before
						// formatting; the parts are joined with hyphens.
						targeText.setText(new StringBuilder().append(year).append("-").append(CommonMethod.formateDate(monthOfYear+1)).append("-").append(CommonMethod.formateDate(dayOfMonth)));
					}
				}, date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		targeText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//no soft keyboard for the edit text, the date comes from the picker dialog
				targeText.setInputType(InputType.TYPE_NULL);
				// Returning false leaves the touch unconsumed, so normal handling continues and
				// the click listener that opens the picker still fires.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; submit re-runs the query with the current field values.
		if (v == rechargeRecordsBackBt) {
			finish();
		}else if (v == rechargeRecordsSubmitBt) {
			getMemberCardRechargeRecords();
		}
	}
}
