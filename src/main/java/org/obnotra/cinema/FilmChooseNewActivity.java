/*
 * Shows the films that one cinema is screening on a chosen day, and hands a picked film on to the
 * detail, showtime or goods screens. The cinema comes from the shared
 * CinemaDataManager.cinemaObject. Three date tabs (today, tomorrow, the day after) and an "other"
 * button with a date picker each set curDate and position. getFilmByDate then loads the list in
 * the background, and actionForResult caches it per tab before initListShow binds it to the
 * gallery. Selecting a gallery item updates the info text and curFilmPosition. Clicking it, or the
 * buy button, first reloads that film's detail by id and only then starts the next activity.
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.obnotra.film.FilmDetailActivity;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.object.Goods;
import org.obnotra.pos.CinemaPosNewActivity;
import org.obnotra.show.ShowChooseActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.FilmDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * A single onClick compares the clicked view against each field, so several branches are checked
 * on every click; the "other" button and the gallery use their own anonymous listeners instead.
 */
public class FilmChooseNewActivity extends ActivityEx implements View.OnClickListener {

    /** 日期以及其他 */
    @ViewId(R.id.midContent)
    private ScrollView midContent;
    /**
     * In the three date tabs, the selected tab gets the select background and white text. The
     * other tabs and the "other" button get the unselect background and unSelectColor, and "other"
     * gets its label reset to "其它".
     */
    @ViewId(R.id.todButton)
    private Button todayButton;
    @ViewId(R.id.tomButton)
    private Button tomorrowButton;
    @ViewId(R.id.aftButton)
    private Button afterButton;
    @ViewId(R.id.otherButton)
    private Button otherButton;
    @ViewId(R.id.title_lay_style2_backBt)
    private Button back;
    @ViewId(R.id.title_lay_style2_title)
    private TextView title;
    /** 未选中按钮的文字颜色 */
    private int unSelectColor;
    /** 日期及状态 */
    private Calendar calendar = Calendar.getInstance();
    /** 当前选中的位序 */
    private int position = 0;
    /** 当前选中的影片的位序 */
    private int curFilmPosition = 0;
    /** 当前处理的影院 */
    private Cinema cinemaObject;
    /** 某家影院上映的当日的影片数据 */
    private List<Film> listLastFilmU;
    /** 当前处理的日期 */
    private String curDate = null;
    /** 当日一家影院上映的电影列表 */
    private List<Film> todayListFilm, tomorrowListFilm, afterListFilm;
    /** 显示影片的区域 */
    @ViewId(R.id.filmLayout)
    private LinearLayout filmLayout;
    /** 加载中的提示区域 */
    @ViewId(R.id.loadingLay)
    private LinearLayout loadingLay;
    /**
     * Shown and hidden in step with filmLayout and filmInfoLayout in every branch that changes the
     * list area.
     */
    @ViewId(R.id.divideLayout)
    private LinearLayout divideLayout;
    /** gallery播放画面,选择器 */
    @ViewId(R.id.filmGallery)
    private Gallery filmGallery;
    @ViewId(R.id.filmInfoLayout)
    private RelativeLayout filmInfoLayout;
    /** 购票按钮 */
    @ViewId(R.id.buyFilm)
    private Button buy;
    /** 电影的基本信息 */
    @ViewId(R.id.filmName)
    private TextView filmName;
    @ViewId(R.id.filmType)
    private TextView filmType;
    @ViewId(R.id.filmDirector)
    private TextView filmDirector;
    @ViewId(R.id.filmStar)
    private TextView filmStar;
    /** 购票的影院名称 */
    @ViewId(R.id.cinemaName)
    private TextView cinemaName;
    /** 影院信息的按钮 */
    @ViewId(R.id.cinemaInfoIV)
    private ImageView cinemaInfoIV;
    /** 购买商品的区域 */
    @ViewId(R.id.buyPosLayout)
    private LinearLayout buyPosLayout;

    /**
     * The order matters: fields must be bound by ComponentInitializer before any view is touched,
     * and unSelectColor must be read before any tab is styled. The cinema must be loaded before
     * the first fetch, because getFilmByDate dereferences cinemaObject.
     */
    @Override
    protected void onCreateEx(final Bundle argSavedInstanceState) {
        super.onCreateEx(argSavedInstanceState);
        setContentView(R.layout.film_choose_new);
        ComponentInitializer.initializeFields(this);
        unSelectColor = getResources().getColor(R.color.gray);
        // calendar is only used as the picker's starting date. If today is the 10th, the picker
        // opens on the 13th, one day past the "after" tab, which is today plus 2.
        calendar.add(Calendar.DATE, 3);// 设置Calendar对象，当前日期加3天，用于调用时间选取控件时传参数
        this.getParamFromIntent();// 获取当前影院的参数
        this.initButtonListener();
        // Clicking the today tab in code selects it and fills the list, either from the cache or
        // by starting a query, through the same path a user tap takes.
        this.onClick(todayButton);// 默认显示当天电影信息
    }

    /**
     * 初始化监听事件
     */
    private void initButtonListener() {
        this.midContent.setScrollContainer(true);
        this.buyPosLayout.setOnClickListener(this);// 去购买商品
        this.back.setOnClickListener(this);// 返回
        this.title.setText(getApplicationContext().getResources().getString(R.string.select_film));
        this.todayButton.setOnClickListener(this);
        this.tomorrowButton.setOnClickListener(this);
        this.afterButton.setOnClickListener(this);
        this.cinemaInfoIV.setOnClickListener(this);// 影院详情监听
        this.buy.setOnClickListener(this);
        // The "other" button gets its own listener here, so onClick has no branch for it.
        this.initOtherTimeFilm();// 选择其他时间查看影片列表
        // 设置播放器的监听方法，实现点击时查看电影的详细信息
        this.filmGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery position indexes listLastFilmU, which initListShow sets to the same
                // list it gives the adapter, so an item and its film always line up.
                getFilmDetail(listLastFilmU.get(position), "detail");
            }
        });
        this.filmGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // curFilmPosition is stored here so the buy button can later take the film that is
                // currently centred in the gallery.
                curFilmPosition = position;
                switchFilmInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 切换电影的基本信息
     */
    private void switchFilmInfo() {
        // switchFilmInfo is reached only from the selection listener, so listLastFilmU is the
        // adapter's list and curFilmPosition is a valid index into it.
        this.filmName.setText(listLastFilmU.get(curFilmPosition).getName());
        this.filmType.setText(listLastFilmU.get(curFilmPosition).getType());
        this.filmDirector.setText(listLastFilmU.get(curFilmPosition).getDirector());
        this.filmStar.setText(listLastFilmU.get(curFilmPosition).getPlayer());
    }

    /**
     * 获取当前影院的参数
     */
    private void getParamFromIntent() {
        // The cinema is read from the shared static field, not from the intent extras. When it is
        // null, the cinema name and goods area keep their layout defaults.
        this.cinemaObject = CinemaDataManager.cinemaObject;
        if (this.cinemaObject != null) {
            String name = this.cinemaObject.getName();
            this.cinemaName.setText(name);
            // The goods entry is shown only when the cinema has non-null pos types; an empty but
            // non-null value still shows it.
            if (this.cinemaObject.getPosTypes() != null) {
                this.buyPosLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.buyPosLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查询当前影院某一日期上映的影片
     * 
     * @param argDate
     *            查询的日期
     */
    private void getFilmByDate(final String argDate) {
        // Each call starts a new task, and earlier tasks are not cancelled, so several may be in
        // flight. The curDate check in onPostExecute keeps only the answer for the date still
        // selected.
        new AsyncTaskEx<Void, Void, List<Film>>(FilmChooseNewActivity.this) {
            @Override
            protected List<Film> doInBackground(final Void... params) throws Exception {
                // Two semicolon-separated keys are paired with two semicolon-separated values: the
                // cinema's link id and the requested date string.
                List<Film> filmList =
                        FilmDataParser.qrySearchUniqueFilm("C;D",
                                cinemaObject.getLinkId() + ";" + argDate);
                return filmList;
            }

            @Override
            protected void onPreExecute() {
                // The whole list area is hidden while loading, so stale films from the previous
                // date are not visible or clickable during the query.
                FilmChooseNewActivity.this.filmLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.divideLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.filmInfoLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.loadingLay.bringToFront();
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onCancelled(final Exception e) {
                // 将进度条关闭
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.GONE);
                // On failure only the loading area is hidden, so the list stays hidden and nothing
                // is cached; clicking the same tab again retries the query.
                super.onCancelled(e);
            }

            @Override
            protected void onPostExecute(final List<Film> result) {
                // The loading area is hidden before the stale check, so a dropped result still
                // clears the spinner.
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.GONE);
                // A result for a date that is no longer selected is dropped; otherwise it is cached
                // under the tab that is selected when it arrives.
                if (!argDate.equals(FilmChooseNewActivity.this.curDate)) {
                    return;
                }
                FilmChooseNewActivity.this.actionForResult(result);
            }
        }.execute();
    }

    /**
     * 处理返回的数据
     * 
     * @param result
     *            放回的数据
     */
    private void actionForResult(List<Film> result) {
        // A null result, meaning a failed query, and an empty list, meaning no films that day, are
        // handled differently.
        if (result != null) {
            // 处理返回的数据
            switch (this.position) {
                // Position 3, the picked date, matches no case, so those results are never cached
                // and each picked date is queried anew.
                case 0: {
                    this.todayListFilm = result;
                    break;
                }
                case 1: {
                    this.tomorrowListFilm = result;
                    break;
                }
                case 2: {
                    this.afterListFilm = result;
                    break;
                }
            }
            // An empty list is also cached here, so going back to that tab shows the "no films"
            // toast again without a new query.
            this.initListShow(result);// 初始化显示list列表
        }
        else {
            // list列表消失
            FilmChooseNewActivity.this.filmLayout.setVisibility(View.GONE);
            FilmChooseNewActivity.this.divideLayout.setVisibility(View.GONE);
            this.filmInfoLayout.setVisibility(View.GONE);
            // 提示查询出错
            CommonMethod.showToast(FilmChooseNewActivity.this.getApplicationContext(), "数据出错，请返回重试！",
                "long");
            // 列表中移除数据
            FilmChooseNewActivity.this.filmGallery.setAdapter(null);
            this.listLastFilmU = null;
        }
    }

    /**
     * 初始化显示list列表
     * 
     * @param result
     *            要显示的影片列表
     */
    private void initListShow(List<Film> result) {
        // On an empty list, listLastFilmU and the gallery adapter are left as they were; only the
        // visibility changes and the toast is shown.
        if (result.isEmpty()) {
            // list列表消失
            FilmChooseNewActivity.this.filmLayout.setVisibility(View.GONE);
            FilmChooseNewActivity.this.divideLayout.setVisibility(View.GONE);
            this.filmInfoLayout.setVisibility(View.GONE);
            CommonMethod.showToast(FilmChooseNewActivity.this.getApplicationContext(), "无影片上映！", "long");
        }
        else {
            // listLastFilmU is assigned before the adapter is set, so gallery callbacks fired by
            // the new adapter already index the new list.
            this.listLastFilmU = result;
            FilmChooseListNewAdapter adapter = new FilmChooseListNewAdapter(this, this.listLastFilmU);
            this.filmGallery.setAdapter(adapter);
            FilmChooseNewActivity.this.filmLayout.setVisibility(View.VISIBLE);
            FilmChooseNewActivity.this.divideLayout.setVisibility(View.VISIBLE);
            this.filmInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each date branch sets curDate and position before loading. This way the stale check and the
     * per-tab caching in actionForResult both see the new tab.
     */
    @Override
    public void onClick(final View v) {
        if (v == this.todayButton) {
            final String today = CommonMethod.getDateFormat(0);
            // 更改当前显示时间，并且显示影片
            this.curDate = today;
            this.position = 0;
            // 更改按钮的状态
            this.todayButton.setBackgroundResource(R.drawable.bt_select_time);
            this.todayButton.setTextColor(Color.WHITE);
            this.tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.tomorrowButton.setTextColor(this.unSelectColor);
            this.afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.afterButton.setTextColor(this.unSelectColor);
            // 将“其它”按钮复原
            this.otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.otherButton.setText("其它");
            this.otherButton.setTextColor(this.unSelectColor);
            // A cached list is kept for the life of this activity and reused without refreshing.
            // For example, today's list, once loaded, is shown again from memory on every later
            // click.
            if (this.todayListFilm != null) {
                this.initListShow(this.todayListFilm);
            }
            else {
                this.getFilmByDate(today);
            }
        }
        if (v == this.tomorrowButton) {
            // 更改当前显示时间，并且显示影片
            this.position = 1;
            // 更改按钮的状态
            this.todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.todayButton.setTextColor(this.unSelectColor);
            this.tomorrowButton.setBackgroundResource(R.drawable.bt_select_time);
            this.tomorrowButton.setTextColor(Color.WHITE);
            this.afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.afterButton.setTextColor(this.unSelectColor);
            // 将“其它”按钮复原
            this.otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.otherButton.setText("其它");
            this.otherButton.setTextColor(this.unSelectColor);
            // getDateFormat takes a day offset from today: 0, 1 and 2 for the three tabs.
            final String tomorrow = CommonMethod.getDateFormat(1);
            this.curDate = tomorrow;
            if (this.tomorrowListFilm != null) {
                this.initListShow(this.tomorrowListFilm);
            }
            else {
                this.getFilmByDate(tomorrow);
            }
        }
        if (v == this.afterButton) {
            // 更改当前显示时间，并且显示影片
            this.position = 2;
            // 更改按钮的状态
            this.todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.todayButton.setTextColor(this.unSelectColor);
            this.tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.tomorrowButton.setTextColor(this.unSelectColor);
            this.afterButton.setBackgroundResource(R.drawable.bt_select_time);
            this.afterButton.setTextColor(Color.WHITE);
            // 将“其它”按钮复原
            this.otherButton.setBackgroundResource(R.drawable.bt_unselect_time);
            this.otherButton.setText("其它");
            this.otherButton.setTextColor(this.unSelectColor);
            // The day-after tab uses offset 2. Its list is cached in afterListFilm through
            // position 2.
            final String after = CommonMethod.getDateFormat(2);
            this.curDate = after;
            if (this.afterListFilm != null) {
                this.initListShow(this.afterListFilm);
            }
            else {
                this.getFilmByDate(after);
            }
        }
        if (v == this.back) {
            this.finish();
        }
        // 去往影院详情的界面
        if (v == this.cinemaInfoIV) {
            // The cinema detail screen receives the same cinemaObject under the key "cinemaInfo".
            final Intent intent = new Intent();
            intent.putExtra("cinemaInfo", this.cinemaObject);
            intent.setClass(this, CinemaDetailActivity.class);
            this.startActivity(intent);
        }
        if (v == this.buy) {
            // The buy button takes the film at the gallery's last selected position. This needs a
            // list to be bound, so listLastFilmU must be non-null.
            final Film film = this.listLastFilmU.get(this.curFilmPosition);
            this.getFilmDetail(film, "buy");
        }
        if (v == this.buyPosLayout) {
            // 购买商品
            this.actionToBuyPos();
        }
    }

    /**
     * 购买商品
     */
    private void actionToBuyPos() {
        // The goods order is filled from the static cinema, not the cinemaObject field, though
        // both are set from the same source in getParamFromIntent.
        Goods goods = new Goods();
        // 设置默认参数
        goods.setCinemaId(CinemaDataManager.cinemaObject.getId());
        goods.setCinemaLinkId(CinemaDataManager.cinemaObject.getLinkId());
        final Intent intent = new Intent();
        intent.putExtra("goods", goods);
        intent.putExtra("cinemaObject", CinemaDataManager.cinemaObject);
        // 需要区分去购买商品 还是购买储值卡
        intent.putExtra("showType", "selectMemberCard_forGoods");
        intent.setClass(this, CinemaPosNewActivity.class);
        this.startActivity(intent);
    }

    /**
     * 去购票
     * 
     * @param filmObject
     *            要购票的影片
     */
    private void actionToBuy(final Film filmObject) {
        // This is reached from getFilmDetail with the freshly loaded detail, not the list item. A
        // null cinema or film shows a toast and starts nothing.
        if ((this.cinemaObject == null) || (filmObject == null)) {// 验证参数
            CommonMethod.showToast(this.getApplicationContext(), "影片数据出错，请重试!", "short");
        }
        else {
            final Intent intent = new Intent();
            if (this.cinemaObject != null) {
                intent.putExtra("filmUInfoObject", filmObject);
                intent.putExtra("cinemaObject", this.cinemaObject);
                // selectedDate is curDate: a tab's formatted date, or for a picked day the string
                // built in onDateSet.
                intent.putExtra("selectedDate", this.curDate);
                intent.setClass(this.getApplicationContext(), ShowChooseActivity.class);
            }
            this.startActivity(intent);
        }
    }

    /**
     * 转到电影详情的界面
     * 
     * @param filmUInfoResult
     *            影片详情
     */
    private void gotoFilmDetailActivity(final Film filmUInfoResult) {
        // This sends the same three extras as the buy path but opens FilmDetailActivity instead of
        // the showtime list.
        final Intent intent = new Intent();
        intent.putExtra("filmUInfoObject", filmUInfoResult);
        intent.putExtra("cinemaObject", this.cinemaObject);
        intent.putExtra("selectedDate", this.curDate);
        intent.setClass(this, FilmDetailActivity.class);
        this.startActivity(intent);
    }

    /**
     * 查询选中影片的详情，然后按类型前往电影详情的界面或去购票
     * 
     * @param selectFilmU
     *            电影实体类
     * @param type
     *            类型
     */
    private void getFilmDetail(final Film selectFilmU, final String type) {
        // Both gallery clicks and the buy button go through this reload, so the next screen always
        // receives the detail returned by qryUniqueFilmDetail rather than the list entry.
        new AsyncTaskEx<Void, Void, Film>(this) {
            @Override
            protected Film doInBackground(final Void... params) throws Exception {
                Film filmUResult = FilmDataParser.qryUniqueFilmDetail(selectFilmU.getId());
                return filmUResult;
            }

            @Override
            protected void onPreExecute() {
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onCancelled(final Exception e) {
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.GONE);
                super.onCancelled(e);
            }

            @Override
            protected void onPostExecute(final Film filmUResult) {
                FilmChooseNewActivity.this.loadingLay.setVisibility(View.GONE);
                // The code continues only when the detail object exists and its result code equals
                // "0". A null object, a missing code or any other code leads to the "no detail"
                // toast.
                if ((filmUResult == null) || (filmUResult.getResult() == null)
                        || !filmUResult.getResult().equals("0")) {
                    // 暂无该影片详情,参数出错
                    CommonMethod.showToast(FilmChooseNewActivity.this.getApplicationContext(), "暂无该影片详情!",
                        "long");
                }
                else {
                    // After a successful load, a type other than "detail" or "buy" does nothing.
                    if ((type != null) && type.equals("detail")) {
                        // 转到详情界面
                        FilmChooseNewActivity.this.gotoFilmDetailActivity(filmUResult);
                    }
                    else if ((type != null) && type.equals("buy")) {
                        // 去买电影票
                        FilmChooseNewActivity.this.actionToBuy(filmUResult);
                    }
                }
            }
        }.execute();
    }

    /** 选择某个时间的电影列表 */
    private void initOtherTimeFilm() {
        this.otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Position 3 marks a picked date. The shown list is cleared before the dialog
                // opens, so the buy button and the gallery have nothing to act on until a date's
                // films arrive.
                FilmChooseNewActivity.this.position = 3;
                FilmChooseNewActivity.this.listLastFilmU = null;// 置为null
                FilmChooseNewActivity.this.filmLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.divideLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.filmInfoLayout.setVisibility(View.GONE);
                FilmChooseNewActivity.this.filmGallery.setAdapter(null);
                FilmChooseNewActivity.this.otherButton.setText("其它");
                // 查询日期上的电影信息
                new DatePickerDialog(FilmChooseNewActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                            final int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added. For example, picking
                        // monthOfYear 2 and day 5 labels the button "3-5" and builds the query
                        // date from the year and the formatted 3 and 5.
                        final int otherMonth = monthOfYear + 1;
                        FilmChooseNewActivity.this.otherButton.setText(otherMonth + "-" + dayOfMonth);
                        final String time =
                                year + "-" + CommonMethod.formateDate(otherMonth) + "-"
                                        + CommonMethod.formateDate(dayOfMonth);
                        FilmChooseNewActivity.this.curDate = time;
                        if ((time != null) && !time.equals("")) {
                            FilmChooseNewActivity.this.getFilmByDate(time);
                        }
                    }
                }, FilmChooseNewActivity.this.calendar.get(Calendar.YEAR),
                    FilmChooseNewActivity.this.calendar.get(Calendar.MONTH),
                    FilmChooseNewActivity.this.calendar.get(Calendar.DAY_OF_MONTH)).show();
                // 更改按钮的状态
                FilmChooseNewActivity.this.todayButton.setBackgroundResource(R.drawable.bt_unselect_time);
                FilmChooseNewActivity.this.todayButton.setTextColor(FilmChooseNewActivity.this.unSelectColor);
                FilmChooseNewActivity.this.tomorrowButton.setBackgroundResource(R.drawable.bt_unselect_time);
                FilmChooseNewActivity.this.tomorrowButton.setTextColor(FilmChooseNewActivity.this.unSelectColor);
                FilmChooseNewActivity.this.afterButton.setBackgroundResource(R.drawable.bt_unselect_time);
                FilmChooseNewActivity.this.afterButton.setTextColor(FilmChooseNewActivity.this.unSelectColor);
                // 将“其它”按钮设为选中
                FilmChooseNewActivity.this.otherButton.setBackgroundResource(R.drawable.bt_select_time);
                FilmChooseNewActivity.this.otherButton.setTextColor(Color.WHITE);
            }
        });
    }
}
