/*
 * Shows the films playing at one cinema for a chosen day and opens a film's detail page when its
 * row is tapped. The cinema comes from CinemaDataManager.cinemaObject. Three tab buttons cover
 * today, tomorrow and the day after, and a fourth opens a date picker for any other day. Each
 * request for a day runs in the background through FilmDataParser. The result goes through
 * actionForResult into initListShow, which builds a FilmChooseListAdapter. The shared position
 * field records the selected tab, so it decides where a result is cached, whether a late result is
 * dropped and what a pull-to-refresh fetches again.
 */
package org.obnotra.cinema;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.obnotra.film.FilmDetailActivity;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.ListViewEx;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.FilmDataParser;
import org.obnotra.util.extend.ActivityEx;

/** 影片列表界面  */
public class FilmChooseActivity extends ActivityEx implements View.OnClickListener {
	
	private Button filmChooseBackBt;
	/**
	 * Pull-to-refresh list; initListShow gives it a new adapter and new listeners each time it
	 * shows a list.
	 */
	private ListViewEx listView;
	/**
	 * listLastFilmU is the list on screen now and is read by item clicks; the other three cache
	 * the results for tabs 0 to 2 so that switching back to a tab does not query again.
	 */
	private List<Film> listLastFilmU = null, todayListFilm = null,
			tomorrowListFilm = null, afterListFilm = null;
	private Button todayButton, tomorrowButton, afterButton, otherButton;
	/**
	 * position is 0 for today, 1 for tomorrow, 2 for the day after and 3 for the picked date.
	 */
	private int position = 0,unSelectColor;
	private TextView cinemaTextView,filmChooseTitleTv;
	private LinearLayout filmChooseLoadingLay;
	/**
	 * Stays null when CinemaDataManager.cinemaObject is null, because only getParamFromIntent sets
	 * it.
	 */
	private String cinemaLinkID;
	private Cinema cinemaObject;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Last date chosen in the picker; a refresh on tab 3 reuses it, or shows a toast if none has
	 * been picked.
	 */
	private String otherTime = null;
	private ImageButton cinemaInfo;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.film_choose);
		unSelectColor = this.getResources().getColor(R.color.gray);
		calendar.add(Calendar.DATE, 3); //点击其他后，日期选择框默认显示3天后的日期
		// The order matters: the cinema link ID and all buttons, including otherButton, must be
		// set before onClick(todayButton) styles the buttons and loads today's films.
		getParamFromIntent();
		initButtonListener();
		onClick(todayButton);
	}
	
	/** 初始化界面按钮  */
	private void initButtonListener() {
		filmChooseLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);
		filmChooseBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		filmChooseBackBt.setOnClickListener(this);
		filmChooseTitleTv = (TextView) findViewById(R.id.title_lay_style2_title);
		filmChooseTitleTv.setText(getApplicationContext().getResources().getString(R.string.select_film));
		todayButton = (Button) findViewById(R.id.todButton);
		todayButton.setOnClickListener(this);
		tomorrowButton = (Button) findViewById(R.id.tomButton);
		tomorrowButton.setOnClickListener(this);
		afterButton = (Button) findViewById(R.id.aftButton);
		afterButton.setOnClickListener(this);
		cinemaInfo = (ImageButton) findViewById(R.id.filmChooseCinemaInfo);
		cinemaInfo.setOnClickListener(this);
		// Assigns otherButton, which every date branch of onClick restyles.
		initOtherTimeFilm();
		listView = (ListViewEx) findViewById(R.id.filmChoose_listView);
	}
	
	/**
	 * Reads the shared static cinema, not Intent extras; if it is null, the cinema name view is
	 * not filled in.
	 */
	private void getParamFromIntent() {
		cinemaObject = CinemaDataManager.cinemaObject;
		if (cinemaObject != null) {
			String cinemaName = cinemaObject.getName();
			cinemaTextView = (TextView) findViewById(R.id.film_cinema);
			cinemaTextView.setText(cinemaName);
			cinemaLinkID = cinemaObject.getLinkId();
		}
	}
	
	/** 根据参数(日期)获取影片列表  */
	private void getFilmByDate(final String argDate) {
		// Captures the tab that was current when the request started, so onPostExecute can tell if
		// the user has since switched.
		final int requestPosition = position;
		new AsyncTaskEx<Void, Void, List<Film>>(this) {
			
			protected List<Film> doInBackground(Void... params) throws Exception {
				// The value argument joins the cinema link ID and the date with a semicolon.
				return FilmDataParser.qrySearchUniqueFilm("C;D", cinemaLinkID + ";" + argDate);
			}
			
			protected void onPreExecute() {
				// 显示进度条
				filmChooseLoadingLay.bringToFront();
				filmChooseLoadingLay.setVisibility(View.VISIBLE);
			}
			
			protected void onCancelled(Exception e) {
				filmChooseLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}
			
			protected void onPostExecute(List<Film> result) {
				// The loading layout is hidden even when the result is then thrown away.
				filmChooseLoadingLay.setVisibility(View.GONE); // 取消进度条
				if (requestPosition != position) {
					return; // 已切换到其他日期，丢弃此结果
				}
				actionForResult(result);
			}
		}.execute();
	}
	
	/** 根据返回数据进行处理  */
	private void actionForResult(List<Film> result) {
		// A non-null result is cached under the current tab before it is shown; tab 3 has no case,
		// so picked dates are never cached and are fetched again each time.
		if (result != null) {
			switch (position) {
			case 0:
				todayListFilm = result;
				break;
			case 1:
				tomorrowListFilm = result;
				break;
			case 2:
				afterListFilm = result;
				break;
			}
			initListShow(result);
		} else {
			// On a null result the list is emptied and listLastFilmU is cleared, so that tab has
			// nothing cached and is queried again next time.
			CommonMethod.showToast(getApplicationContext(), "数据出错，请返回重试！", "long");
			listView.setAdapter(null);
			listLastFilmU = null;
		}
	}
	
	/** 初始化列表显示数据  */
	private void initListShow(List<Film> result) {
		// An empty list still gets an adapter, so the list is cleared and the toast explains why.
		if (result.isEmpty()) {
			CommonMethod.showToast(getApplicationContext(), "无影片上映！", "long");
		}
		this.listLastFilmU = result;
	 	listView.setAdapter(new FilmChooseListAdapter(this, listLastFilmU,cinemaObject,filmChooseLoadingLay));
		//下拉更新列表
		listView.setonRefreshListener(new ListViewEx.OnRefreshListener() {
			// Fetches the current tab again; the new result goes through actionForResult and
			// replaces that tab's cache.
			public void onRefresh() {
				if (position == 3) { //点击其他时间进行刷新
					if (otherTime == null || otherTime.equals("")) {
						CommonMethod.showToast(getApplicationContext(), "请选择日期!", "short");
					} else {
						getFilmByDate(otherTime);
					}
				} else {
					// Tabs 0 to 2 turn their index into a day offset, e.g. position 1 gives
					// CommonMethod.getDateFormat(1).
					getFilmByDate(CommonMethod.getDateFormat(position));
				}
				listView.onRefreshComplete();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Subtracts one from the list index before reading the film, e.g. a tap at index 1
				// opens the first film.
				int position = index - 1;
				getFilmDetail(listLastFilmU.get(position));
			}
		});
	}

	/** 界面按钮事件监听 */
	public void onClick(View v) {
		// One handler serves every button by comparing views; each day tab marks itself selected,
		// greys the other three, then shows its cached list or fetches it.
		if (v == todayButton) {
			String today = CommonMethod.getDateFormat(0);
			position = 0;
			todayButton.setBackgroundResource(R.drawable.bt_select_time);
			todayButton.setTextColor(Color.WHITE);
			tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
			tomorrowButton.setTextColor(unSelectColor);
			afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
			afterButton.setTextColor(unSelectColor);
			otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
			// Restores the label, because a picked date replaces it with month-day.
			otherButton.setText("其它");
			otherButton.setTextColor(unSelectColor);
			if (todayListFilm != null) {
				initListShow(todayListFilm);
			} else {
				getFilmByDate(today);
			}
		}
		if (v == tomorrowButton) {
			position = 1;
			todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
			todayButton.setTextColor(unSelectColor);
			tomorrowButton.setBackgroundResource(R.drawable.bt_select_time);
			tomorrowButton.setTextColor(Color.WHITE);
			afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
			afterButton.setTextColor(unSelectColor);
			otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
			otherButton.setText("其它");
			otherButton.setTextColor(unSelectColor);
			String tomorrow = CommonMethod.getDateFormat(1);
			if (tomorrowListFilm != null) {
				initListShow(tomorrowListFilm);
				
			} else {
				getFilmByDate(tomorrow);
			}
		}
		if (v == afterButton) {
			position = 2;
			todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
			todayButton.setTextColor(unSelectColor);
			tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
			tomorrowButton.setTextColor(unSelectColor);
			afterButton.setBackgroundResource(R.drawable.bt_select_time);
			afterButton.setTextColor(Color.WHITE);
			otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
			otherButton.setText("其它");
			otherButton.setTextColor(unSelectColor);
			String after = CommonMethod.getDateFormat(2);
			if (afterListFilm != null) {
				initListShow(afterListFilm);
			} else {
				getFilmByDate(after);
			}
		}
		if(v == filmChooseBackBt) {
			finish();//销毁当前界面
		}
		// Passes the whole cinema object as the extra "cinemaInfo" to CinemaDetailActivity.
		if(v == cinemaInfo) {
			Intent intent = new Intent();
			intent.putExtra("cinemaInfo", cinemaObject);
			intent.setClass(this, CinemaDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/** 跳转到影片详情页面  */
	private void gotoFilmDetailActivity(Film filmUInfoResult){
		// The Film and Cinema objects go as Intent extras, so both types must be storable as
		// extras.
		Intent intent = new Intent();
		intent.putExtra("filmUInfoObject", filmUInfoResult);
		intent.putExtra("cinemaObject", cinemaObject);
		intent.setClass(this, FilmDetailActivity.class);
		startActivity(intent);
	}

	/** 获取影片详情  */
	private void getFilmDetail(final Film selectFilmU) {
		new AsyncTaskEx<Void, Void, Film>(this) {

			protected Film doInBackground(Void... params) throws Exception {
				// Fetches the full record by ID, because a list entry is passed to the detail page
				// only after this query succeeds.
				return FilmDataParser.qryUniqueFilmDetail(selectFilmU.getId());
			}

			protected void onPreExecute() {
				filmChooseLoadingLay.bringToFront();
				filmChooseLoadingLay.setVisibility(View.VISIBLE);
			}
			
			protected void onCancelled(Exception e) {
				filmChooseLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			protected void onPostExecute(Film filmUResult) {
				filmChooseLoadingLay.setVisibility(View.GONE);
				// Only a non-null film whose result code is "0" opens the detail page; anything
				// else shows a toast.
				if (null==filmUResult || filmUResult.getResult() == null
						|| !filmUResult.getResult().equals("0")) {
					CommonMethod.showToast(getApplicationContext(), "暂无该影片详情!", "long");
				} else {
					gotoFilmDetailActivity(filmUResult);
				}
			}
		}.execute();
	}
	
	/** "其它"时间查询影片事件监听  */
	private void initOtherTimeFilm() {
		// The "other" button has its own listener rather than the shared onClick.
		otherButton = (Button) findViewById(R.id.otherButton);
		otherButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				position = 3;
				// Clears the list before the picker opens, so the previous tab's films are not
				// shown under the new tab.
				listView.setAdapter(null);
				listLastFilmU = null;
				otherButton.setText("其它");
				new DatePickerDialog(FilmChooseActivity.this, new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, so picking month index 2 gives 3 and
						// the button shows e.g. "3-5" for the fifth.
						monthOfYear = monthOfYear + 1;
						otherButton.setText(monthOfYear + "-" + dayOfMonth);
						// Builds year-month-day, with the month and day each passed through
						// CommonMethod.formateDate.
						String time = year + "-" + CommonMethod.formateDate(monthOfYear)
								+ "-" + CommonMethod.formateDate(dayOfMonth);
						if (time != null && !time.equals("")) {
							otherTime = time;
							getFilmByDate(time);
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

				// show() does not block, so these styles apply at once, even if the dialog is
				// later dismissed without a date.
				todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
				todayButton.setTextColor(unSelectColor);
				tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
				tomorrowButton.setTextColor(unSelectColor);
				afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
				afterButton.setTextColor(unSelectColor);
				otherButton.setBackgroundResource(R.drawable.bt_select_time);
				otherButton.setTextColor(Color.WHITE);
			}
		});
	}
}
