/*
 * Lists the screenings of one film at one cinema and leads the user from a screening to seat
 * selection. On creation it reads the film, an optional preselected show and an optional date from
 * the intent, and it takes the cinema from CinemaDataManager's static field. It then queries shows
 * in the background. The date, dimension and IMAX dialogs each reset a filter and re-run the same
 * query. Results fill an expandable list: one group per show, and one child per price section.
 * Picking a section, or expanding a show that has only one section, goes to the seat activity once
 * the show time and the login state pass their checks.
 */
package org.obnotra.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.cinema.CinemaDetailActivity;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Dimensional;
import org.obnotra.object.Film;
import org.obnotra.object.Imax;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.ShowDate;
import org.obnotra.object.Shows;
import org.obnotra.seat.CinemaSeatActivity;
import org.obnotra.user.UserLoginActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ExpandableListActivityEx;

/**
 * 选择场次界面
 */
public class ShowChooseActivity extends ExpandableListActivityEx implements
	View.OnClickListener, ExpandableListView.OnChildClickListener{
	
	private ImageButton cinemaInfo;

	private TextView screeningFilm;
	private TextView screeningCinema;
	
	private Button showChooseShowDayButton;
	private Button showChooseDimensionalButton;
	private Button showChooseImaxButton;
	
	private Section selectSection;
	private Show selectShow;
	private String hallName;
	private String showTimeStr;
	/**
	 * Holds the latest query result, and null after an empty one. Group positions from the list
	 * index into it.
	 */
	private List<Show> currentListShow = null;
	/**
	 * Set only while the preselected show is expanded from code, so that onGroupExpand does not
	 * jump straight to seat selection.
	 */
	private boolean expandingPreselected = false;

	private Cinema cinemaObject;
	private Film filmUInfoObject;
	private Show showObject;
	
	/**
	 * Runs parallel to currentListShow: entry i holds the price sections of show i.
	 */
	private List<List<Section>> showSectionList = new ArrayList<List<Section>>();
	
	private Button showChooseBackBt;
	private TextView showChooseTitleTv;

	private LinearLayout showChooseLoadingLay;
	
	/**
	 * A null dimension or IMAX filter is left out of the query entirely.
	 */
	private String currentShowDay = null;
	private String currentDimensional = null;
	private String currentImax = null;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState)
	{
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.show_choose);

        // Views must be bound first, because getParentParam writes into the title views and starts
        // the query, which in turn updates the buttons.
        initModule();
        
        getParentParam();
        
	}
	
	private void getParentParam()
	{
		Intent intent = this.getIntent();
		filmUInfoObject = (Film)intent.getSerializableExtra("filmUInfoObject");
		showObject = (Show)intent.getSerializableExtra("showObject");
        cinemaObject = CinemaDataManager.cinemaObject;
        currentShowDay = intent.getStringExtra("selectedDate");
        
        if(cinemaObject != null && filmUInfoObject != null)
        {
            // Without a date from the intent, the query falls back to
            // CommonMethod.getDateFormat(0).
            if(currentShowDay == null)
			{
				currentShowDay = CommonMethod.getDateFormat(0);
			}
			getCinemaFilmShows();
        	if(filmUInfoObject.getName() != null)
        	{
        		screeningFilm.setText(filmUInfoObject.getName());
        	}
			if(cinemaObject.getName() != null)
			{
				screeningCinema.setText(cinemaObject.getName());
			}
        }
        else
        {
        	// In this case no query runs. The filter buttons also stay inert, because onClick
        	// checks the same two objects.
        	CommonMethod.showToast(getApplicationContext(), "数据出错，请返回！", "short");
        }
	}
	

	private void initModule()
	{
		showChooseLoadingLay = (LinearLayout)findViewById(R.id.loadingLay);
        cinemaInfo = (ImageButton)findViewById(R.id.showCinemaInfo);
        cinemaInfo.setOnClickListener(this);
        
        screeningFilm = (TextView)findViewById(R.id.screeningfilm);
        screeningCinema = (TextView)findViewById(R.id.screeningcinema);
        
        showChooseShowDayButton = (Button)findViewById(R.id.showChooseShowDayButton);
        showChooseShowDayButton.setOnClickListener(this);
        
        showChooseDimensionalButton = (Button)findViewById(R.id.showChooseDimensionalButton);
        showChooseDimensionalButton.setOnClickListener(this);
        
        showChooseImaxButton = (Button)findViewById(R.id.showChooseImaxButton);
        showChooseImaxButton.setOnClickListener(this);
        
		showChooseBackBt = (Button)findViewById(R.id.title_lay_style2_backBt);
		showChooseBackBt.setOnClickListener(this);
		showChooseTitleTv = (TextView)findViewById(R.id.title_lay_style2_title);
		showChooseTitleTv.setText(getApplicationContext().getResources().getString(R.string.select_show));
	}
	
	@Override
	public void onClick(View v) {
		// The checks are independent ifs, so only the branch whose view matches runs.
		if(v == cinemaInfo && cinemaObject != null)
		{
	        Intent intent = new Intent();
			intent.putExtra("cinemaInfo", cinemaObject);
	        intent. setClass(ShowChooseActivity.this, CinemaDetailActivity. class);
	        startActivity(intent);
		}
		
		if(v == showChooseShowDayButton && cinemaObject != null && filmUInfoObject != null)
		{
			selectShowDayDialog();
		}

		if(v == showChooseDimensionalButton && cinemaObject != null && filmUInfoObject != null)
		{
			selectDimentionalDialog();
		}
		
		if(v == showChooseImaxButton && cinemaObject != null && filmUInfoObject != null)
		{
			selectImaxDialog();
		}
		
		if(v == showChooseBackBt)
		{
			finish();
		}
	}
	
	private void selectShowDayDialog()
	{
		// Every dialog opens with item 0 checked, whatever filter is currently active.
		int sizeTemp = filmUInfoObject.getShowDateContained().size();
		final String [] showDays = new String [sizeTemp];
		for (int i = 0; i < sizeTemp; i++) {
			showDays[i] = ((ShowDate) filmUInfoObject.getShowDateContained().get(i)).getName();
		}		
		new AlertDialog.Builder(this).setTitle("选择日期")
			.setSingleChoiceItems(showDays, 0,
			new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 currentShowDay = showDays[which];
					 getCinemaFilmShows();
			   }
		} ).show();
	}
	
	private void selectDimentionalDialog()
	{
		int sizeTemp = filmUInfoObject.getDimensionalContained().size();
		final String [] dimensionals = new String [sizeTemp];
		for (int i = 0; i < sizeTemp; i++) {
			dimensionals[i] = ((Dimensional) filmUInfoObject.getDimensionalContained().get(i)).getName();
		}
		new AlertDialog.Builder(this).setTitle("选择视觉")
			.setSingleChoiceItems(dimensionals, 0,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDimensional = dimensionals[which];
					getCinemaFilmShows();
			   }
		}).show();
	}

	
	private void selectImaxDialog()
	{
		int sizeTemp = filmUInfoObject.getImaxContained().size();
		final String [] imaxs = new String[sizeTemp];
		for (int i = 0; i < sizeTemp; i++) {
			// An Imax name of "0" is labelled as non-IMAX, and any other name as IMAX. The chosen
			// label is mapped back to "1" or "0" for the query.
			if (((Imax) filmUInfoObject.getImaxContained().get(i)).getName().equals("0"))
			{
				imaxs[i] = "非IMAX";
			}else
			{
				imaxs[i] = "IMAX";
			}
		}
		
		new AlertDialog.Builder(this).setTitle("选择IMAX")
			.setSingleChoiceItems(imaxs, 0,
			new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 if (imaxs[which].equals("IMAX"))
					 {
						 showChooseImaxButton.setText("IMAX");
						 currentImax = "1";
					 }else
					 {
						 showChooseImaxButton.setText("非IMAX");
						 currentImax = "0";
					 }
					 getCinemaFilmShows();
			   }
		}).show();
	}
	
	private void getCinemaFilmShows()
	{
		// Button labels are refreshed before the request starts, so they show the filters being
		// queried.
		showChooseShowDayButton.setText(currentShowDay + "  ");
		if (currentDimensional == null)
		{
			showChooseDimensionalButton.setText("视觉");
		}else
		{
			showChooseDimensionalButton.setText(currentDimensional);
		}
		
		new AsyncTaskEx<Void, Void, List<Show>>(this)
		{
			@Override
			protected List<Show> doInBackground(Void... params) throws Exception {
				// Keys and values are parallel semicolon-joined lists. For example, link id 12,
				// film id 34, day D and dimension 3D give the key "C;FU;D;DM" and the value
				// "12;34;D;3D".
				String searchKey = "C;FU;D";
				String searchValue = cinemaObject.getLinkId() + ";" + filmUInfoObject.getId() + ";" + currentShowDay;
				if (currentDimensional != null){
					searchKey += ";DM";
					searchValue += ";" + currentDimensional;
				}
				if (currentImax != null){
					searchKey += ";I";
					searchValue += ";" + currentImax;
				}
				return CinemaDataParser.qrySearchShow(searchKey, searchValue);
			}

			@Override
			protected void onPreExecute() {
				showChooseLoadingLay.setVisibility(View.VISIBLE);
			}

			// On failure the spinner is hidden and the old list stays on screen.
			@Override
			protected void onCancelled(Exception e) {
				showChooseLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(List<Show> result) {
				showChooseLoadingLay.setVisibility(View.GONE);
				// A null or empty result clears both the adapter and currentListShow, so no stale
				// rows can be clicked.
				if(result != null && !result.isEmpty())
				{
					initShowListView(result);
				}else
				{
					CommonMethod.showToast(getApplicationContext(), "暂无场次！", "long");
					setListAdapter(null);
					currentListShow = null;
				}
			}
			
		}.execute();
	}
	
	private void initShowListView(List<Show> listShow)
	{
		currentListShow = listShow;
		showSectionList.clear();
		// If showObject matches no show, or matches several, position ends at 0 or at the last
		// match respectively.
		int position = 0;
		for (int i = 0; i < listShow.size(); i ++)
		{
			showSectionList.add(listShow.get(i).getPrice().getListSection());
			if (showObject != null)
			{
				if (showObject.getSeqNo().equals(listShow.get(i).getSeqNo()))
				{
					position = i;
				}
			}
		}
		
		// The adapter shares showSectionList, which this method clears and refills on each result.
		setListAdapter(new ShowExpandableListAdapter(this, listShow, showSectionList));
		if (showObject != null)
		{
			ExpandableListView listView = getExpandableListView();
			// The flag brackets the call because expanding a single-section group would otherwise
			// open the seat screen right away.
			expandingPreselected = true;
			listView.expandGroup(position);
			expandingPreselected = false;
			listView.setSelection(position);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The selection is kept in fields so that onActivityResult can repeat the navigation after
		// a login.
		selectShow = currentListShow.get(groupPosition);
		selectSection = showSectionList.get(groupPosition).get(childPosition);
		hallName = selectShow.getHallName();
		showTimeStr = CommonMethod.getShowDateTime(selectShow);
		gotoSelectSeatActivity();
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK, as from a successful login started with request code 0, retries
		// navigation with the stored selection. Other results are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:gotoSelectSeatActivity();break;
		}
	}
	
	private void gotoSelectSeatActivity(){
		// The whole current list is passed along so that the seat screen gets every show of this
		// query.
		Shows shows = new Shows();
		shows.setShows(currentListShow);

		boolean loginStatus = SessionManager.getLoginStatus();
		// An expired show goes no further. A valid one either opens seats or first sends the user
		// to login, whose result comes back through onActivityResult.
		if(CommonMethod.checkDateTime(showTimeStr))
		{
			if(loginStatus)
			{
				Intent intent = new Intent();
				intent.putExtra("shows", shows);
				intent.putExtra("showObject", selectShow);
				intent.putExtra("cinemaObject", cinemaObject);
				intent.putExtra("selectSection", selectSection);
				intent.putExtra("hallName", hallName);
				intent.putExtra("showTime", showTimeStr);
				intent.setClass(ShowChooseActivity.this, CinemaSeatActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(ShowChooseActivity.this, UserLoginActivity.class);
				startActivityForResult(intent, 0);
			}	
		}else
		{
			CommonMethod.showToast(getApplicationContext(), "已过期...", "long");
		}
	}


	@Override
	public void onGroupExpand(int groupPosition) {
		// A show with exactly one section skips the child row. The group is collapsed after
		// navigating so that it does not stay open on return.
		selectShow = currentListShow.get(groupPosition);
		if(!expandingPreselected && selectShow.getPrice().getListSection().size() == 1){
			selectSection = showSectionList.get(groupPosition).get(0);
			hallName = selectShow.getHallName();
			showTimeStr = CommonMethod.getShowDateTime(selectShow);
			gotoSelectSeatActivity();
			getExpandableListView().collapseGroup(groupPosition);
		}
	}
}
