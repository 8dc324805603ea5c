/*
 * Lists the cinemas of the city saved in shared preferences and leads from a chosen cinema to film
 * selection. Each resume reads the saved city. With none saved the city picker opens; otherwise
 * the list is queried only when the city differs from the one last loaded. Tapping a row fetches
 * that cinema's details in the background, stores them in CinemaDataManager.cinemaObject and opens
 * FilmChooseNewActivity. The map button passes the current list to CinemaMapActivity, and the back
 * key goes to a double-press exit helper.
 */
package org.obnotra.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.more.SelectCityActivity;
import org.obnotra.object.Cinema;
import org.obnotra.object.Cinemas;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ListActivityEx;

public class CinemaOrderActivity extends ListActivityEx implements View.OnClickListener {

	private Button cinemaLocationButton;
	private TextView cinemaLocationNameTv;
	private TextView cinemaOrderTitleTv;
	private Button cinemaMapBt;
	private LinearLayout cinemaOrderLoadingLay;

	/**
	 * Holds the last query result; the adapter, the map screen and row clicks all read this same
	 * list.
	 */
	private List<Cinema> cinemaList = null;
	/**
	 * City whose cinemas are loaded or loading; null forces the next resume to query again.
	 */
	private String locationName = null;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.cinema);
		initView();
	}

	@Override
	protected void onResumeEx() {
		String localName = SharedPreferencesService.getLocal(this);
		if (localName == null || "".equals(localName)) {
			// When this screen returns to the front after the picker, onResumeEx runs again and
			// reads whatever city is then saved.
			gotoSelectCity();
		} else {
			initData(localName);
		}
	}

	private void initData(String localName) {
		// Skips reloading when the same city is already loaded, e.g. after returning from film
		// selection. locationName is set before the query starts, so resumes during loading do not
		// query twice.
		if (locationName == null || !locationName.equals(localName)) {
			locationName = localName;
			SharedPreferencesService.saveLocal(this, locationName);
			cinemaLocationNameTv.setText(locationName);
			cinemaOrderTitleTv.setText(localName + "影院");
			getCinemaByLocation(localName);
		}
	}

	private void initView() {
		cinemaLocationButton = (Button) findViewById(R.id.cinemaLocationButton);
		cinemaLocationButton.setOnClickListener(this);
		cinemaMapBt = (Button) findViewById(R.id.cinemaMapBt);
		cinemaMapBt.setOnClickListener(this);
		cinemaLocationNameTv = (TextView) findViewById(R.id.cinemaLocationNameTv);
		cinemaLocationNameTv.setOnClickListener(this);
		cinemaOrderTitleTv = (TextView) findViewById(R.id.cinemaOrderTitleTv);
		cinemaOrderLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);
	}

	@Override
	public void onClick(View v) {
		if (v == cinemaLocationButton || v == cinemaLocationNameTv) {
			gotoSelectCity();
		}
		if (v == cinemaMapBt) {
			gotoCinemaMapActivity();
		}

	}

	private void gotoCinemaMapActivity() {
		Intent intent = new Intent();
		// Wraps the list in a Cinemas object so it can travel as a serializable extra, which the
		// map screen reads back under the same key.
		Cinemas cinemas = new Cinemas();
		cinemas.setCinemas(cinemaList);
		intent.putExtra("cinemas", cinemas);
		intent.setClass(this, CinemaMapActivity.class);
		startActivity(intent);
	}

	private void gotoSelectCity() {
		Intent intent = new Intent();
		intent.setClass(this, SelectCityActivity.class);
		startActivityForResult(intent, 0);
	}

	private void getCinemaByLocation(final String locationName) {
		new AsyncTaskEx<Void, Void, List<Cinema>>(this) {

			@Override
			protected void onCancelled(Exception e) {

				cinemaOrderLoadingLay.setVisibility(View.GONE);
				// Clearing the loaded city on failure lets the next resume retry that city instead
				// of treating it as loaded.
				CinemaOrderActivity.this.locationName = null;
				super.onCancelled(e);
			}

			@Override
			protected void onPreExecute() {
				cinemaOrderLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			protected List<Cinema> doInBackground(Void... params) throws Exception {
				// 查询影院
				List<Cinema> listCinema = CinemaDataParser.qrySearchCinema(locationName);
				return listCinema;
			}

			protected void onPostExecute(List<Cinema> listCinema) {
				cinemaOrderLoadingLay.setVisibility(View.GONE);
				cinemaList = listCinema;
				// A new adapter replaces the old one on each load, so rows cached by the previous
				// adapter are dropped.
				initListView(listCinema);
			};

		}.execute();
	}

	private void initListView(List<Cinema> listCinema) {

		CinemaOrderListAdapter cinemaOrderListAdapter = new CinemaOrderListAdapter(this, listCinema);
		setListAdapter(cinemaOrderListAdapter);

	}

	public List<Cinema> getListCinema() {
		return cinemaList;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes cinemaList directly, matching the adapter built from that same
		// list.
		getCinemaDetail(cinemaList.get(position));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed here and never reaches the default handler, which would
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected String[] obtainInterestActions() {
		String[] actions = { Config.Action.EXIT_PROGRAM_ACTION };
		return actions;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		CommonMethod.createLogoutExitOptionsMenu(menu);
		return true;
	}

	private void getCinemaDetail(final Cinema cinemaObject) {

		new AsyncTaskEx<Void, Void, Cinema>(this) {

			@Override
			protected Cinema doInBackground(Void... params) throws Exception {
				// 查询影院并取得影院详细
				return CinemaDataParser.qryCinemaDetail(cinemaObject.getLinkId(), cinemaObject.getId());
			}

			@Override
			protected void onCancelled(Exception e) {

				cinemaOrderLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPreExecute() {
				cinemaOrderLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Cinema result) {

				cinemaOrderLoadingLay.setVisibility(View.GONE);
				// Sets the shared cinema before starting the next screen, so screens that read
				// CinemaDataManager.cinemaObject, such as CinemaDetailActivity, see this cinema.
				CinemaDataManager.cinemaObject=result;
				gotoFilmChooseActivity();

			}

		}.execute();
	}

	private void gotoFilmChooseActivity() {
		Intent intent = new Intent();
		intent.setClass(this, FilmChooseNewActivity.class);
		startActivity(intent);
		
	}

}
