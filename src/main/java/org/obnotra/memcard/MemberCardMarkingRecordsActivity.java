/*
 * Shows a member card's points records for a date range, loaded in the background into a
 * pull-to-refresh list. The card to query arrives as the "selectCard" intent extra. On creation
 * the fields are bound, the date fields get default values and pickers, and a first query runs
 * with those defaults. Later queries come from the submit button or a pull refresh, which both
 * check the two date fields before calling the same loader. Each result becomes maps of labeled
 * strings bound to list rows, and a sequence counter lets only the newest result reach the screen.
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
import org.obnotra.util.ListViewEx.OnRefreshListener;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * 会员卡积分记录
 *
 */
public class MemberCardMarkingRecordsActivity extends ActivityEx implements OnClickListener {
	
	@ViewId(R.id.loadingLay)                    private LinearLayout loadingLay;
	@ViewId(R.id.rechargeRecordsStartTime)      private EditText startTimeText;
	@ViewId(R.id.rechargeRecordsEndTime)        private EditText endTimeText;
	@ViewId(R.id.rechargeRecordsListView)       private ListViewEx listView;
	@ViewId(R.id.title_lay_style3_submitBt)     private Button rechargeRecordsSubmitBt;
	@ViewId(R.id.title_lay_style3_backBt) 	    private Button rechargeRecordsBackBt;
	@ViewId(R.id.title_lay_style3_title)        private TextView rechargeRecordsTitleTv;
	private List<Record> listRecord; 
	/**
	 * Captured once at construction, so the date pickers open relative to when the screen was
	 * created, not to the text in the fields.
	 */
	private Calendar calendar;
	private CardRelation memberCard;
	private String startTime;
	private String endTime;
	/**
	 * Incremented for each query started; a finished task applies its result only while its
	 * captured number still equals this field.
	 */
	private int querySeq;
	
	public MemberCardMarkingRecordsActivity() {
		calendar = Calendar.getInstance();
		startTime = CommonMethod.getMonthFormate(-1);
		endTime = CommonMethod.getDateFormat(0);
	}
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_recharge_records);
		// Must come after setContentView and before initView, because the ViewId fields are not
		// assigned anywhere else and initView uses them at once.
		ComponentInitializer.initializeFields(this);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = this.getIntent();
		// This card supplies the link id, card code and password sent with every points query.
		memberCard = (CardRelation) intent.getSerializableExtra("selectCard");
		rechargeRecordsBackBt.setOnClickListener(this);
		rechargeRecordsSubmitBt.setOnClickListener(this);
		rechargeRecordsTitleTv.setText("会员卡积分记录");
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);
		// The start field's picker opens one month before the captured calendar and the end
		// field's picker opens at it.
		initTimeDialog(startTimeText, -1);
		initTimeDialog(endTimeText, 0);
		// The first query uses the default strings directly and skips the empty and order checks
		// the other query path applies.
		getMemberCardRechargeRecords(startTime, endTime);
	}

	/**
	 * 获取会员卡积分记录
	 * @param startTime
	 * @param endTime
	 */
	private void getMemberCardRechargeRecords(final String startTime, final String endTime) {
		// Each call starts a new task, so submit, refresh and the initial load can overlap. Only
		// the result of the most recently started task is applied.
		final int seq = ++querySeq;
		new AsyncTaskEx<Void, Void, Records>(this) {
			@Override
			protected Records doInBackground(Void... params) throws Exception {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// The end date is parsed as yyyy-MM-dd and passed through getDateFormatDay with
				// offset 1 before being sent; the start date is sent unchanged.
				String et = CommonMethod.getDateFormatDay(format.parse(endTime), 1);
				return MemberDataParser.qryMemberCardMarkingRecords(memberCard.getCinemaLinkId(), 
						memberCard.getCardFacadeCd(), memberCard.getCardPass(), startTime, et);
			}
			
			@Override
			protected void onPreExecute() {
				loadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			
			@Override
			protected void onCancelled(Exception e) {
				// Hidden here as well, so the loading layout is not left showing when the task
				// ends without reaching onPostExecute.
				loadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}
			
			@Override
			protected void onPostExecute(Records records) {
				// A stale task returns without touching the screen, leaving the loading layout and
				// list to the newest task.
				if (seq != querySeq) {
					return ;
				}
				loadingLay.setVisibility(View.GONE);
				// Only a result of exactly "0" counts as success; a null response shows the
				// failure toast with nothing appended.
				if (records == null || records.getResult() == null || !records.getResult().equals("0")) {
					CommonMethod.showToast(MemberCardMarkingRecordsActivity.this, "查询失败！" + (records == null ? "" : records.getMessage()), "long");
					return ;
				}
				listRecord = records.getListRecord();
				if (listRecord == null || listRecord.isEmpty()) {
					// An empty list replaces a missing one so the adapter is still rebuilt and
					// rows from an earlier query are cleared.
					listRecord = new ArrayList<Record>();
					CommonMethod.showToast(MemberCardMarkingRecordsActivity.this, "你还没有积分记录！", "long");
				}
				initListView();
			}
		}.execute();
	}
	
	/**
	 * 加载会员卡积分记录
	 */
	private void initListView() {
		// The adapter is rebuilt on each load, and the refresh listener set below replaces the one
		// from the previous load.
		listView.setAdapter(memberCardRecordsSimpleAdapter(listRecord));
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMemberCardRechargeRecords();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 查询会员卡积分记录
	 */
	private void getMemberCardRechargeRecords() {
		String startTime = startTimeText.getText().toString();
		String endTime = endTimeText.getText().toString();
		if (startTime.equals("") || endTime.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "请输入开始时间和结束时间!", "short");
			return ;
		} else if (CommonMethod.stringChangeDate(startTime).after(CommonMethod.stringChangeDate(endTime))) {
			CommonMethod.showToast(this, "开始时间不能大于结束时间！", "long");
			return ;
		}
		getMemberCardRechargeRecords(startTime, endTime);
	}
	
	/**
	 * 填充会员卡积分记录列表
	 * @param listRecord
	 * @return simpleAdapter
	 */
	private SimpleAdapter memberCardRecordsSimpleAdapter(List<Record> listRecord) {
		List<HashMap<String, Object>> listData = loadListViewData(listRecord);
		// The key and id arrays pair by position: method to item one, markingDate to two, marking
		// to three, refundMarking to four and cinemaName to item six.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
													    listData, 
													    R.layout.member_card_recharge_records_list_item, 
													    new String[]{"method", "markingDate", "marking", "refundMarking", "cinemaName"},
													    new int[]{R.id.records_list_item_one, R.id.records_list_item_two, R.id.records_list_item_three, R.id.records_list_item_four, R.id.records_list_item_six});
		return simpleAdapter;
	}

	/**
	 * 装载积分记录数据
	 * @param listRecord
	 * @return listData
	 */
	private List<HashMap<String, Object>> loadListViewData(List<Record> listRecord) {
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		// A null list yields an empty data list, so the adapter shows no rows.
		if (listRecord != null) {
			for (int i = 0; i < listRecord.size(); i++) {
				Record record = listRecord.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("method", "方式：" + record.getMethod());
				map.put("markingDate", record.getMarkingDate());
				map.put("marking", "获取积分：" + record.getMarking());
				map.put("refundMarking", "退还积分：" + record.getRefundMarking());
				map.put("cinemaName", record.getCinemaName());
				listData.add(map);
			}
			return listData;
		} else {
			return listData;
		}
	}
	
	/**
	 * 初始化时间对话框
	 * @param targeText
	 * @param offset
	 */
	private void initTimeDialog(final EditText targeText, final int offset) {
		targeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloned so that adding the month offset leaves the shared calendar unchanged for
				// the other field and later clicks.
				Calendar date = (Calendar) calendar.clone();
				date.add(Calendar.MONTH, offset);
				new DatePickerDialog(MemberCardMarkingRecordsActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// DatePicker months start at zero, so month index 0 is written as
								// 1 before formatting.
								targeText.setText(new StringBuilder(String.valueOf(year)).append("-")
										.append(CommonMethod.formateDate(monthOfYear + 1)).append("-")
										.append(CommonMethod.formateDate(dayOfMonth)));
							}
						},
						date.get(Calendar.YEAR),
						date.get(Calendar.MONTH),
						date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		targeText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TYPE_NULL keeps the soft keyboard from editing the field; returning false lets
				// the touch go on to the click listener that opens the picker.
				targeText.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == rechargeRecordsBackBt) {
			finish();
		} else if (v == rechargeRecordsSubmitBt) {
			getMemberCardRechargeRecords();
		}
	}
	
}
