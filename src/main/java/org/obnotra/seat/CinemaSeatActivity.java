/*
 * Lets the user pick a show and section and see its seat map with sold seats marked. The intent
 * supplies the shows, the current show, hall name, time and section, while the cinema comes from
 * CinemaDataManager. The sliding drawer lists shows with their sections; choosing one updates
 * showObject, selectSection and the header via initPreData, then runs GetSeatTask. GetSeatTask
 * unlocks the user's held seats and fetches the hall's seat plan and the show's sold seats. It
 * marks each seat and hands the plan to CinemaSeatViewNew through initSeatView. The task also runs
 * on each onResumeEx, and leaving the screen clears CinemaSeatViewNew.selectHallSection.
 */
package org.obnotra.seat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Effective;
import org.obnotra.object.HallSection;
import org.obnotra.object.Message;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatPlan;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.ShowSeats;
import org.obnotra.object.Shows;
import org.obnotra.show.ShowExpandableListAdapter;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ExpandableListActivityEx;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class CinemaSeatActivity extends ExpandableListActivityEx implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger("CinemaSeatActivity");

	/**
	 * Static reference to the latest created instance, set in onCreateEx.
	 */
	public static CinemaSeatActivity seatActivity;

	private Shows shows = null;

	private Cinema cinemaObject = null;

	private Show showObject = null;

	/**
	 * Public together with showTime and scv, so code outside this class can read the current hall,
	 * time and column view.
	 */
	public String hallName = null;

	public String showTime = null;

	/**
	 * One section list per show, in the same order as shows.getShows(), so a single group position
	 * indexes both.
	 */
	private List<List<Section>> showSectionList = new ArrayList<List<Section>>();

	private Section selectSection = null;

	private SeatPlan seatPlanObject = null;

	public CinemaSeatColView scv;

	private CinemaSeatViewNew tv;

	private Button cinemaSeatBackBt;

	private TextView cinemaSeatTitleTv;

	private SlidingDrawer sd;

	private ImageView iv;

	/**
	 * Limits the seat notice dialog to the first seat map drawn by this instance.
	 */
	private boolean isFirst = true;

	private TextView selectSeatCinemaName;
	private TextView selectSeatFilmName;
	private TextView selectSeatShowTime;
	private TextView selectSeatFilmDimensional;
	private TextView selectSeatFilmImax;
	private TextView selectSeatHall;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		seatActivity = this;
		// setContentView must come first because every later step looks up views; the drawer and
		// header then read the fields that getParamFromParent fills.
		setContentView(R.layout.cinema_seat_main);
		// get param from parent Ui
		getParamFromParent();
		// config the title bar controls
		initControl();
		// init Drawer to select show
		initDrawer();
		// set the show info when selected show
		initPreData();
	}

	private void initDrawer() {
		sd = (SlidingDrawer) findViewById(R.id.drawer);
		iv = (ImageView) findViewById(R.id.myImage);
		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				iv.setImageResource(R.drawable.turn_down_yellow);
			}
		});
		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				iv.setImageResource(R.drawable.turn_up_yellow);
			}
		});

		sd.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {
			}

			@Override
			public void onScrollEnded() {
			}

		});

		// Without the shows extra the drawer gets no adapter and only a toast is shown.
		if (shows != null) {
			for (int i = 0; i < shows.getShows().size(); i++) {
				showSectionList.add(((Show) shows.getShows().get(i)).getPrice()
						.getListSection());
			}
			setListAdapter(new ShowExpandableListAdapter(this, shows.getShows(),
					showSectionList));
		} else {
			CommonMethod.showToast(getApplicationContext(), "数据出错，请重试！",
					"short");
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Show argShow = (Show) shows.getShows().get(groupPosition);
		// An expired show only triggers a toast; the current selection and seat map stay as they
		// were.
		if (CommonMethod.checkDateTime(CommonMethod.getShowDateTime(argShow))) {
			showObject = (Show) shows.getShows().get(groupPosition);
			selectSection = showSectionList.get(groupPosition).get(
					childPosition);
			hallName = showObject.getHallName();
			showTime = CommonMethod.getShowDateTime(showObject);
			initPreData();
			new GetSeatTask().loadTask();
			if (sd.isOpened()) {
				sd.close();
			}
		} else {
			CommonMethod.showToast(getApplicationContext(), "已过期...",
					"short");
		}
		// Always true, so the list treats the click as handled even for an expired show.
		return true;
	}

	/**
	 * Expanding a group with exactly one section selects that section at once and collapses the
	 * group, so no child click is needed; with several sections the group stays open for
	 * onChildClick.
	 */
	public void onGroupExpand(int groupPosition) {
		Show argShow = (Show) shows.getShows().get(groupPosition);
		if (CommonMethod.checkDateTime(CommonMethod.getShowDateTime(argShow))) {
			showObject = (Show) shows.getShows().get(groupPosition);
			if (showObject.getPrice().getListSection().size() == 1) {
				getExpandableListView().collapseGroup(groupPosition);
				selectSection = showSectionList.get(groupPosition).get(0);
				hallName = showObject.getHallName();
				showTime = CommonMethod.getShowDateTime(showObject);
				initPreData();
				new GetSeatTask().loadTask();
				if (sd.isOpened()) {
					sd.close();
				}
			}
		} else {
			CommonMethod.showToast(getApplicationContext(), "已过期...",
					"short");
		}
	}

	@Override
	protected void onResumeEx() {
		super.onResumeEx();
		// Reloads seats each time the screen resumes, so the plan is refetched after returning
		// from another screen.
		new GetSeatTask().loadTask();
	}

	private final class GetSeatTask extends AsyncProgressiveTask<Void, SeatPlan> {

		/**
		 * seatPlan is filled in doInBackground, and soldSeat is used only there.
		 */
		private SeatPlan seatPlan = null;
		private ShowSeats soldSeat = null;

		public GetSeatTask() {
			super(CinemaSeatActivity.this);
		}

		/**
		 * Starts the task and returns it; every caller here creates a new instance for each load.
		 */
		public final GetSeatTask loadTask() {
			// for execute task
			execute();
			return this;
		}

		@Override
		protected SeatPlan doInBackground(final Void... argParams)
				throws Exception {
			publishProgress("座位解锁中 . . .");
			// Unlocking runs before loading so seats this user still holds are released first; a
			// failed unlock only warns, and loading goes on.
			unlockSeat();
			publishProgress("座位加载中 . . .");
			seatPlan = CinemaDataParser.qryCinemaSeat(cinemaObject.getId(),
					cinemaObject.getLinkId(), showObject.getHallId());
			soldSeat = CinemaDataParser.qrySoldSeat(cinemaObject.getId(),
					cinemaObject.getLinkId(), showObject.getHallId(),
					selectSection.getSectionId(), showObject.getFilm().getId(),
					showObject.getShowSeqNo(), showObject.getDate(),
					showObject.getTime());
			// The seat plan describes the hall while the sold seats belong to one show and
			// section; merging marks the plan in place.
			seatPlan = preprocessingData(seatPlan, soldSeat);
			publishProgress("加载成功 . . .");
			return seatPlan;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The unlock warning reuses the progress channel: that marker string shows a toast,
			// and any other value goes to the normal progress handling.
			if (values.length > 0
					&& "__UNLOCK_WARNING__".equals(values[0])) {
				CommonMethod.showToast(getApplicationContext(), "座位无法解锁，可能会导致后续操作失败，请返回重试 ",
						"short");
			}
			else
				super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(SeatPlan argSeatPlan) {
			// Stored before initSeatView, which draws only when plan, cinema, show and section are
			// all non-null.
			seatPlanObject = argSeatPlan;
			initSeatView();
			dismissProgressDialog();
		}

		/**
		 * 向影院服务器请求解锁用户所锁座位
		 */
		private void unlockSeat() throws XmlPullParserException, IOException {
			// Needs a logged-in user, since the user name tells the cinema server whose locks to
			// release.
			String phoneUserName = SessionManager.getLoginUser().getUserName();
			Message unlockResult = CinemaDataParser.phoneUnlockSeat(phoneUserName,
					cinemaObject.getId(), cinemaObject.getLinkId());
			// Both a missing response and any result other than "0" count as failure.
			if (unlockResult == null || !"0".equals(unlockResult.getResult())) {
				LOGGER.warn("Unlocking user's seat fail, it might cause the following operation failed.");
				publishProgress("__UNLOCK_WARNING__");
			}
		}

		/**
		 * True when the sold list has a seat whose section id, row id and column id equal the
		 * given strings; section "A", row "3", column "5" matches only that exact entry, and a row
		 * "03" would not match "3".
		 */
		private boolean checkSoldSeatData(ShowSeats showSeatObject,
				String sectionId, String rowId, String colId) {
			List<HallSection> soldSeatSectionList = showSeatObject
					.getListSectionSoldSeat();
			// check this seat if is selled or not!
			for (int i = 0; i < soldSeatSectionList.size(); i++) {
				// check section of the seat
				if (sectionId.equals(soldSeatSectionList.get(i).getId())) {
					List<Seat> tempListSeat = soldSeatSectionList.get(i)
							.getListSeat();
					for (int j = 0; j < tempListSeat.size(); j++) {
						// sold seat
						if (tempListSeat.get(j).getRowId().equals(rowId)
								&& tempListSeat.get(j).getColumnId()
										.equals(colId)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Only the first Effective entry of the plan is used. Each seat's sold mark is overwritten
		 * from the sold list, so a seat absent from it becomes unsold. The cost grows with plan
		 * seats times sold seats, since checkSoldSeatData scans the whole sold list for every
		 * seat.
		 */
		private SeatPlan preprocessingData(SeatPlan seatPlanObject,
				ShowSeats showSeatObject) {
			// the sections of the first effective seat plan
			List<HallSection> seatPlanSectionList = ((Effective) seatPlanObject
					.getListEffective().get(0)).getListSection();
			// mark sold and damaged seats in every section
			for (int i = 0; i < seatPlanSectionList.size(); i++) {
				List<Seat> listSeat = seatPlanSectionList.get(i).getListSeat();
				for (int j = 0; j < listSeat.size(); j++) {
					Seat tempSeatObject = listSeat.get(j);
					String tempRowId = tempSeatObject.getRowId();
					String tempColId = tempSeatObject.getColumnId();
					String tempSectionId = seatPlanSectionList.get(i).getId();
					boolean soldMark = checkSoldSeatData(showSeatObject,
							tempSectionId, tempRowId, tempColId);
					tempSeatObject.setSoldMark(soldMark);
					// Runs after the sold check, so a seat with damaged flag "Y" is marked sold
					// even when nobody bought it.
					if (tempSeatObject.getDamagedFlg().equals("Y")){
						tempSeatObject.setSoldMark(true);
					}
						
				}
			}
			return seatPlanObject;
		}

	}

	private void initSeatView() {
		if (seatPlanObject != null && cinemaObject != null
				&& showObject != null && selectSection != null) {
			scv = (CinemaSeatColView) findViewById(R.id.cinema_seat_col_view);
			tv = (CinemaSeatViewNew) findViewById(R.id.cinema_seat_view);
			tv.initView(seatPlanObject, cinemaObject, showObject, selectSection);
			// The notice text comes from GlobalVariable's prompt data and is shown in a countdown
			// dialog.
			if (isFirst) {
				String message = GlobalVariable
						.sharedGlobal(CinemaSeatActivity.this)
						.getPromptInstance().getSeatNotice();
				CommonMethod.showCountDownDialog(CinemaSeatActivity.this,
						message);
				isFirst = false;
			}
		}
	}

	// for get param from parent
	private void getParamFromParent() {
		Intent intent = getIntent();
		shows = (Shows) intent.getSerializableExtra("shows");
		hallName = intent.getStringExtra("hallName");
		showTime = intent.getStringExtra("showTime");
		showObject = (Show) intent
				.getSerializableExtra("showObject");
		selectSection = (Section) intent
				.getSerializableExtra("selectSection");
		// Read from the shared CinemaDataManager rather than the intent, so it reflects whichever
		// cinema was stored there last.
		cinemaObject = CinemaDataManager.cinemaObject;
	}

	// init common data
	private void initPreData() {
		// These fields may be null when the intent lacked them; the header is then left as laid
		// out.
		if (cinemaObject != null && showObject != null && showTime != null) {
			selectSeatCinemaName = (TextView) findViewById(R.id.selectSeatCinemaName);
			selectSeatFilmName = (TextView) findViewById(R.id.selectSeatFilmName);
			selectSeatShowTime = (TextView) findViewById(R.id.selectSeatShowTime);
			selectSeatFilmDimensional = (TextView) findViewById(R.id.selectSeatFilmDimensional);
			selectSeatFilmImax = (TextView) findViewById(R.id.selectSeatFilmImax);
			selectSeatHall = (TextView) findViewById(R.id.cinemaSeatHallTv);

			// Builds the cinema name and hall name followed by a fixed screen suffix;
			// String.valueOf turns a null cinema name into "null" rather than throwing.
			selectSeatCinemaName.setText(new StringBuilder(String.valueOf(cinemaObject
					.getName())).append(" ").append(hallName).append(" 银幕")
					.toString());
			selectSeatFilmName.setText(showObject.getFilm().getName());
			selectSeatShowTime.setText(showTime);
			// Badges appear only on exact matches, dimensional "3D" and imax "1"; any other value
			// hides them.
			if (showObject.getFilm().getDimensional().equals("3D")) {
				selectSeatFilmDimensional.setText("3D");
				selectSeatFilmDimensional.setVisibility(View.VISIBLE);
			} else {
				selectSeatFilmDimensional.setVisibility(View.GONE);
			}
			if (showObject.getFilm().getImax().equals("1")) {
				selectSeatFilmImax.setText("IMAX");
				selectSeatFilmImax.setVisibility(View.VISIBLE);
			} else {
				selectSeatFilmImax.setVisibility(View.GONE);
			}
			// Hall "5" with section "VIP" gives "(5 VIP)".
			selectSeatHall
					.setText("(" + hallName + " " + selectSection.getSectionName()
							+ ")");
		}
	}

	private void initControl() {
		cinemaSeatBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		cinemaSeatBackBt.setOnClickListener(this);
		cinemaSeatTitleTv = (TextView) findViewById(R.id.title_lay_style2_title);
		cinemaSeatTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.select_seat));
	}

	@Override
	public void onClick(View v) {
		if (v == cinemaSeatBackBt) {
			// The static selection in CinemaSeatViewNew outlives this activity, so it is reset
			// before finishing.
			CinemaSeatViewNew.selectHallSection = null;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;
		// The back key does the same reset as the back button and returns true, so the default
		// back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CinemaSeatViewNew.selectHallSection = null;
			finish();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
}
