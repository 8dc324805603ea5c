/*
 * Shows the cinemas and showtimes for one film, filtered by city, day and optionally a visual
 * format. The film comes from the launching intent, the city from stored preferences, and the day
 * starts at CommonMethod.getDateFormat(0). Changing the city, day or format through a dialog
 * updates the shared filter fields. It then calls getCinemaByLocation, which queries in the
 * background and hands the result to initListView and a ShowDetailListAdapter. The city list is
 * fetched once and kept in locationList for later dialogs.
 */
package org.obnotra.film;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Dimensional;
import org.obnotra.object.Film;
import org.obnotra.object.LocationObject;
import org.obnotra.object.ShowDate;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ListActivityEx;

/**
 * @title 场次详细界面
 */
public class ShowDetailActivity extends ListActivityEx implements View.OnClickListener {

    private Button showDetailBackBt;
    private LinearLayout showDetailLoadingLay;
    private TextView showDetailTitltTv;

    private TextView filmNameTv;
    private Button positionBt;
    private Button showDayBt;
    private Button dimentionalBt;

    /**
     * Current city filter, first read from SharedPreferencesService in initView and later replaced
     * by the city dialog.
     */
    private String positionName;
    /**
     * Result of the latest cinema query, or an empty list after a query finds nothing.
     */
    private List<Cinema> cinemaList = null;
    /**
     * Day filter: set once from getDateFormat(0) and afterwards to the name of the ShowDate picked
     * in the dialog.
     */
    private String currentShowDay = null;
    private Film filmUInfoObject;
    /**
     * Stays null until a format is picked, and while null the query carries no format condition.
     */
    private String currentDimentional = null;

    /**
     * Cache of cities, filled by the first successful fetch in getLocations.
     */
    private List<LocationObject> locationList = null;

    @Override
    public void onCreateEx(Bundle savedInstanceState) {

        super.onCreateEx(savedInstanceState);

        setContentView(R.layout.show_detail);

        // initView must run first because getParameter writes into filmNameTv and showDayBt and
        // may start a query whose callbacks use showDetailLoadingLay.
        initView();
        getParameter();
    }

    /**
     * Loads cinemas only when the intent carried a film with at least one show date; otherwise a
     * toast is shown and the list stays empty.
     */
    private void getParameter() {

        filmUInfoObject = (Film) getIntent().getSerializableExtra("filmUInfoObject");

        if (filmUInfoObject != null) {

            filmNameTv.setText(filmUInfoObject.getName());

            if (filmUInfoObject.getShowDateContained() != null && !filmUInfoObject.getShowDateContained().isEmpty()) {

                currentShowDay = CommonMethod.getDateFormat(0);
                showDayBt.setText(currentShowDay + "  ");
                getCinemaByLocation();

            } else {

                CommonMethod.showToast(getApplicationContext(), "该影片暂无排期！", "long");
            }

        } else {

            CommonMethod.showToast(getApplicationContext(), "数据出错", "long");
        }
    }

    private void initView() {

        showDetailLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);

        showDetailTitltTv = (TextView) findViewById(R.id.title_lay_style2_title);
        showDetailTitltTv.setText(getApplicationContext().getResources().getString(R.string.showDetail));

        filmNameTv = (TextView) findViewById(R.id.cinemaSelectFilmName);

        showDetailBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
        showDetailBackBt.setOnClickListener(this);

        positionBt = (Button) findViewById(R.id.cinemaSelectLocationButton);
        positionBt.setOnClickListener(this);

        showDayBt = (Button) findViewById(R.id.cinemaSelectShowDayButton);
        showDayBt.setOnClickListener(this);

        dimentionalBt = (Button) findViewById(R.id.cinemaSelectDimensionalButton);
        dimentionalBt.setOnClickListener(this);

        // The button shows the stored city name as the starting filter before any dialog is used.
        positionName = SharedPreferencesService.getLocal(this);
        positionBt.setText(positionName);

    }

    /**
     * Each check compares view identity separately, so exactly one branch fires for a given
     * button.
     */
    public void onClick(View v) {
        if (v == showDetailBackBt) {
            finish();
        }
        if (v == positionBt) {
            getLocations();
        }
        if (v == showDayBt) {
            selectShowDayDialog();
        }
        if (v == dimentionalBt) {
            selectDimentionalDialog();
        }

    }

    /**
     * Fetches cities only while the cache is empty. A null result is not cached, so the next tap
     * tries the network again; a non-null list is reused without another fetch.
     */
    private void getLocations() {

        if (locationList == null) {

            new AsyncProgressiveTask<Void, List<LocationObject>>(ShowDetailActivity.this) {

                @Override
                protected List<LocationObject> doInBackground(Void... params) throws Exception {
                    publishProgress("正在加载 . . .");
                    return CinemaDataParser.qryLocation();
                }

                @Override
                protected void onPostExecute(List<LocationObject> listLocation) {
                    dismissProgressDialog();
                    if (listLocation != null) {
                        locationList = listLocation;
                        selectLocationDialog();
                    } else {
                        CommonMethod.showToast(getApplicationContext(), "无城市上映...", "short");
                    }
                }
            }.execute();

        } else {

            selectLocationDialog();
        }

    }

    private void selectLocationDialog() {

        // Copies city names into an array in list order, so the index the dialog passes back maps
        // straight to a name.
        final int sizeTemp = locationList.size();
        final String[] locations = new String[sizeTemp];

        for (int i = 0; i < sizeTemp; i++) {

            locations[i] = locationList.get(i).getCityName();

        }

        // Index 0 is always pre-checked, whichever city is current, and picking any entry, even
        // the same one, starts a new query.
        new AlertDialog.Builder(this).setTitle("选择城市").setSingleChoiceItems(locations, 0,

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        positionName = locations[which];

                        positionBt.setText(positionName);

                        getCinemaByLocation();
                    }
                }).show();
    }

    private void selectDimentionalDialog() {

        // Formats come from the film object, not from the server, so the dialog needs no network
        // call.
        if (filmUInfoObject != null && filmUInfoObject.getDimensionalContained() != null) {

            final int sizeTemp = filmUInfoObject.getDimensionalContained().size();
            final String[] dimensionals = new String[sizeTemp];

            for (int i = 0; i < sizeTemp; i++) {

                // Each element of the film's format list is cast to Dimensional, so that list must
                // hold only Dimensional objects.
                dimensionals[i] = ((Dimensional) filmUInfoObject.getDimensionalContained().get(i)).getName();

            }

            new AlertDialog.Builder(this).setTitle("选择视觉").setSingleChoiceItems(dimensionals, 0,

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            currentDimentional = dimensionals[which];

                            dimentionalBt.setText(currentDimentional);

                            getCinemaByLocation();
                        }
                    }).show();

        } else {

            CommonMethod.showToast(getApplicationContext(), "无维度列表...", "short");
        }
    }

    /**
     * Day names come from the film's own ShowDate list; the chosen name becomes the day value sent
     * in the next query.
     */
    private void selectShowDayDialog() {

        if (filmUInfoObject != null && filmUInfoObject.getShowDateContained() != null) {

            final int sizeTemp = filmUInfoObject.getShowDateContained().size();
            final String[] showDays = new String[sizeTemp];

            for (int i = 0; i < sizeTemp; i++) {

                showDays[i] = ((ShowDate) filmUInfoObject.getShowDateContained().get(i)).getName();

            }

            new AlertDialog.Builder(this).setTitle("选择日期").setSingleChoiceItems(showDays, 0,

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            currentShowDay = showDays[which];

                            showDayBt.setText(currentShowDay + "  ");

                            getCinemaByLocation();
                        }
                    }).show();

        } else {

            CommonMethod.showToast(getApplicationContext(), "无上映日期...", "short");
        }

    }

    /*
     * 加载影院信息
     */
    private void getCinemaByLocation() {

        new AsyncTaskEx<Void, Void, List<Cinema>>(ShowDetailActivity.this) {

            @Override
            protected List<Cinema> doInBackground(Void... params) throws Exception {

                String searchKey = "L;FU;D";
                // Keys and values are parallel ';'-separated lists matched by position. For city
                // A, film id 12 and day D the pair is "L;FU;D" and "A;12;D". Picking format 3D
                // makes it "L;FU;D;DM" and "A;12;D;3D".
                String searchValue = positionName + ";" + filmUInfoObject.getId() + ";" + currentShowDay;

                // 维度不为空
                if (currentDimentional != null) {

                    searchKey += ";DM";
                    searchValue += ";" + currentDimentional;
                }

                return CinemaDataParser.qrySearchLocationShow(searchKey, searchValue);
            }

            @Override
            protected void onPreExecute() {
                // The loading layout is shown before the background query and hidden again on
                // success or cancellation.
                showDetailLoadingLay.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onCancelled(Exception e) {
                showDetailLoadingLay.setVisibility(View.GONE);
                super.onCancelled(e);
            }

            @Override
            protected void onPostExecute(List<Cinema> listCinema) {
                showDetailLoadingLay.setVisibility(View.GONE);
                // A null result is passed through, and initListView turns it into an empty list.
                cinemaList = listCinema;
                initListView();
            }
        }.execute();
    }

    private void initListView() {

        // A new adapter is built on each successful query, carrying the day and format so rows
        // reflect the same filter.
        if (cinemaList != null && !cinemaList.isEmpty()) {

            setListAdapter(new ShowDetailListAdapter(this, cinemaList, filmUInfoObject, currentShowDay, currentDimentional));

        } else {

            // Empty or null results clear the adapter so cinemas from an earlier filter disappear.
            cinemaList = new ArrayList<Cinema>();
            setListAdapter(null);
            CommonMethod.showToast(getApplicationContext(), "暂无场次详情.", "long");
        }
    }
}
