/*
 * Builds the cinema rows of the showtime screen and routes a tap on a showtime to the next screen.
 * Each row lists one cinema's shows in a grid of tiles, and the tiles per line are worked out from
 * the screen width and density. Tiles for shows that CommonMethod.checkDateTime rejects are greyed
 * and disabled, and only the others count as purchasable. A tap fetches the cinema's details and
 * stores them in CinemaDataManager.cinemaObject. It then opens seat selection when the show has
 * one price section, or show selection when it has more. Seat selection also needs a logged-in
 * session and opens the login screen instead when there is none.
 */
package org.obnotra.film;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.object.Price;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.Shows;
import org.obnotra.seat.CinemaSeatActivity;
import org.obnotra.show.ShowChooseActivity;
import org.obnotra.user.UserLoginActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.CinemaDataParser;

public class ShowDetailListAdapter extends BaseAdapter {

    private LinearLayout.LayoutParams BT_WH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 按钮布局大小
    // 每行显示个数
    private int rowNum = 5; // 默认 5个

    /**
     * Rows already built, keyed by list position; each row is inflated once and then returned as
     * is, so its expanded or collapsed state survives scrolling.
     */
    private Map<Integer, View> rowViews = new HashMap<Integer, View>();
    private LayoutInflater mInflater;

    private Activity activity;
    private List<Cinema> listCinema; // 场次详情列表

    private Film filmUInfoObject; // 电影信息

    /**
     * Turns the dp-based itemWidth into pixels, e.g. 480 dpi gives 3.0, so a tile is 315 px wide.
     */
    private float ratio = 0; // 屏幕密度除以160
    private int itemWidth = 105; // 单个item宽度

    public ShowDetailListAdapter(Activity argActivity, List<Cinema> argListCinema, Film argSelectFilm, String selectShowDay,
            String selectDimentional) {

        mInflater = LayoutInflater.from(argActivity);

        activity = argActivity;
        listCinema = argListCinema;

        filmUInfoObject = argSelectFilm;

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        int w = metric.widthPixels;

        // Float division keeps fractional densities, e.g. 240 dpi gives 1.5 rather than 1.
        ratio = metric.densityDpi / 160f;

        // Truncates to whole tiles: a 1080 px wide screen at ratio 3.0 gives 1080 / 315 = 3.43, so
        // three tiles per line.
        rowNum = (int) (w / (ratio * itemWidth)); // 计算列数

    }

    public int getCount() {

        return listCinema.size();
    }

    public Object getItem(int position) {

        return listCinema.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * convertView is not used; the per-position cache in rowViews takes its place, so a row's
     * child views and listeners are built only the first time its position is requested.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = rowViews.get(position);

        if (rowView == null) {
            final ViewHolder holder = new ViewHolder();

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);

            rowView = mInflater.inflate(R.layout.show_detail_item, null);
            rowView.setLayoutParams(lp);

            // 初始化组件
            holder.cinemaName = (TextView) rowView.findViewById(R.id.cinemaSelectItem_cinemaName);
            holder.showNum = (TextView) rowView.findViewById(R.id.cinemaSelectItem_showNum);
            holder.showImage = (ImageView) rowView.findViewById(R.id.cinemaSelectItem_Image);
            holder.filmCinemaShowLay = (LinearLayout) rowView.findViewById(R.id.filmCinemaShowLay);
            // The padding and the tag below are set before any click, so a new row starts expanded
            // with the tag "open".
            holder.filmCinemaShowLay.setPadding(0, 10, 0, 10);
            holder.filmCinemaLay = (RelativeLayout) rowView.findViewById(R.id.filmCinemaLay);

            holder.filmCinemaLay.setTag("open");

            holder.cinemaName.setText(listCinema.get(position).getName());

            this.initItemView(holder.showNum, holder.filmCinemaShowLay, position, listCinema.get(position).getListShow());

            holder.filmCinemaLay.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The tag holds the expand state: "open" hides the show grid and shows the
                    // right-arrow icon, and any other value shows it again with the down arrow.
                    if (holder.filmCinemaLay.getTag().equals("open")) {
                        holder.filmCinemaShowLay.setVisibility(View.GONE);
                        holder.filmCinemaLay.setTag("close");
                        holder.showImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.turn_right_white));
                    } else { // close
                        holder.filmCinemaShowLay.setVisibility(View.VISIBLE);
                        holder.filmCinemaLay.setTag("open");
                        holder.showImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.turn_down_white));
                    }
                }
            });

            rowViews.put(position, rowView);

        }
        return rowView;
    }

    /**
     * 初始化item布局
     */
    private void initItemView(TextView showNumTv, LinearLayout showLay, final int position, final List<Show> listShow) {

        // An empty show list skips the grid and the row shows "无场次" instead of a count.
        if (!listShow.isEmpty()) {
            int ableShowNum = 0;
            // Number of grid lines is the show count divided by rowNum and rounded up, e.g. 7
            // shows at 3 per line give 3 lines.
            for (int i = 0; i < Math.ceil((float) listShow.size() / rowNum); i++) {
                LinearLayout pl = new LinearLayout(activity);
                pl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pl.setOrientation(LinearLayout.VERTICAL);
                pl.setGravity(Gravity.CENTER);
                pl.setPadding(0, 5, 0, 5);

                LinearLayout tempLayout = new LinearLayout(activity);
                // Line width is the tiles' pixel width plus 10 px per tile, e.g. 3 × 315 + 30 =
                // 975 px at ratio 3.0, and tiles are packed from the left.
                tempLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (rowNum * itemWidth * ratio) + rowNum * 10,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                tempLayout.setGravity(Gravity.LEFT);

                // 计算本行个数
                int temp;
                // Every line is full except possibly the last, which takes the remainder. For 7
                // shows at 3 per line, i = 0 and 1 give 3 each, and i = 2 gives 7 − 6 = 1. For
                // exactly 6 shows the last line still gets 6 − 3 = 3.
                if (rowNum * (i + 1) < listShow.size()) {
                    temp = rowNum;
                } else {
                    temp = listShow.size() - rowNum * i;
                }

                for (int j = 0; j < temp; j++) {

                    // Index rowNum × i + j walks the list in order, line by line.
                    Show showObject = listShow.get(rowNum * i + j);

                    LinearLayout lltmp = new LinearLayout(activity);
                    lltmp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lltmp.setPadding(5, 0, 5, 0);
                    final RelativeLayout showTimeItem = this.generateLayout(showObject);

                    lltmp.addView(showTimeItem);

                    String showTimeStr = CommonMethod.getShowDateTime(showObject);
                    boolean status = CommonMethod.checkDateTime(showTimeStr);

                    // Only shows that pass checkDateTime are counted in the purchasable total
                    // shown in the row header.
                    if (status) {
                        ableShowNum++;
                    }

                    showTimeItem.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            // The show is read back from the tile's tag, set in generateLayout.
                            // The full list for the cinema goes along in case seat selection needs
                            // it.
                            Show showObject = (Show) showTimeItem.getTag();

                            ShowDetailListAdapter.this.actionNextActivity(listCinema.get(position), showObject, listShow);
                        }

                    });
                    tempLayout.addView(lltmp);
                }

                pl.addView(tempLayout);
                showLay.addView(pl);
            }
            showNumTv.setText("可购场次 " + ableShowNum + "场");
        } else {
            showNumTv.setText("无场次");
        }

    }

    /*
     * 跳转到选座界面
     */
    private void actionNextActivity(Cinema cinemaObject, Show showObject, List<Show> listShow) {

        String showTimeStr = CommonMethod.getShowDateTime(showObject);
        boolean status = CommonMethod.checkDateTime(showTimeStr);
        // Reading the section count requires every show to carry a non-null Price with a section
        // list.
        int sectionNum = showObject.getPrice().getListSection().size();

        // Tiles that fail checkDateTime are also disabled in generateLayout, and this check is
        // repeated here, so a tap on them starts nothing. A show with zero sections likewise does
        // nothing.
        if (status) {

            if (sectionNum == 1) { // 1个价格

                // With one price the show list goes on, which getCinemaDetail takes as the sign to
                // open seat selection. With more than one price, null is passed so that it opens
                // show selection instead.
                this.getCinemaDetail(cinemaObject, showObject, listShow);

            } else if (sectionNum > 1) { // 大于1个价格

                this.getCinemaDetail(cinemaObject, showObject, null);
            }
        }

    }

    /*
     * 获取影院详情
     */
    private void getCinemaDetail(final Cinema cinemaObject, final Show showObject, final List<Show> listShow) {

        new AsyncProgressiveTask<Void, Cinema>(activity) {

            @Override
            protected Cinema doInBackground(Void... params) throws Exception {

                publishProgress("正在加载 . . .");
                return CinemaDataParser.qryCinemaDetail(cinemaObject.getLinkId(), cinemaObject.getId());

            }

            @Override
            protected void onPostExecute(Cinema result) {

                super.dismissProgressDialog();
                // The fetched cinema is stored in this static field before either screen is
                // opened, and it is overwritten on every tap.
                CinemaDataManager.cinemaObject = result;

                // A null list is the signal for the multi-price path chosen in actionNextActivity.
                if (listShow == null) {

                    gotoSelectShowActivity(result, showObject);

                } else {

                    gotoSelectSeatActivity(result, showObject, listShow);
                }

            }
        }.execute();

    }

    /*
     * 获取登陆状态
     */
    private void gotoSelectSeatActivity(Cinema cinemaObject, Show showObject, List<Show> listShow) {

        // The cinema's show list is wrapped in a Shows object so that it travels as a single
        // intent extra.
        Shows shows = new Shows();
        shows.setShows(listShow);

        boolean loginStatus = SessionManager.getLoginStatus();
        // Without a session only the login screen is started, with request code 0, and seat
        // selection is not opened afterwards by this code.
        if (loginStatus) {

            /**
             * 跳转到选座界面
             */
            Intent intent = new Intent();
            intent.putExtra("shows", shows);
            intent.putExtra("showObject", showObject);
            // Taking section 0 is valid here because this path is reached only when the show has
            // exactly one section.
            intent.putExtra("selectSection", (Serializable) showObject.getPrice().getListSection().get(0));
            intent.putExtra("hallName", showObject.getHallName());
            intent.putExtra("showTime", CommonMethod.getShowDateTime(showObject));
            intent.setClass(activity, CinemaSeatActivity.class);
            activity.startActivity(intent);

        } else {

            /**
             * 跳转到登入界面
             */
            Intent intent = new Intent();
            intent.setClass(activity, UserLoginActivity.class); // 用户登入界面
            activity.startActivityForResult(intent, 0);
        }

    }

    private void gotoSelectShowActivity(Cinema cinemaObject, Show showObject) {

        /**
         * 跳转到场次界面
         */
        Intent intent = new Intent();
        intent.putExtra("filmUInfoObject", filmUInfoObject);
        intent.putExtra("showObject", showObject);
        // The show's own date is passed as the selected date, alongside the film this adapter was
        // built with.
        intent.putExtra("selectedDate", showObject.getDate());
        intent.setClass(activity.getApplicationContext(), ShowChooseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Holds one row's views so the row's expand/collapse listener can reach them.
     */
    static class ViewHolder {

        ImageView showImage;
        TextView cinemaName; // 影院名称
        TextView showNum; // 可购场次
        LinearLayout filmCinemaShowLay; // 场次label

        RelativeLayout filmCinemaLay; // 跳转label

    }

    private RelativeLayout generateLayout(Show showObject) {

        // Each tile is inflated from a layout and sized to itemWidth dp in pixels, with 10 px
        // margins on every side.
        RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.show_detail_list_item, null);
        rl.setBackgroundResource(R.drawable.button_time_selector);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (itemWidth * ratio), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        rl.setLayoutParams(lp);

        Log.v("rw", rl.getWidth() + "");

        boolean status;

        String showTimeStr = CommonMethod.getShowDateTime(showObject);
        status = CommonMethod.checkDateTime(showTimeStr);

        // Shows that fail checkDateTime get grey text and a grey IMAX icon. The tile is also
        // disabled, so its click listener does not fire.
        if (status) {
            ((TextView) rl.findViewById(R.id.showTime)).setTextColor(activity.getResources().getColor(R.color.white));
            ((ImageView) rl.findViewById(R.id.wImax)).setImageResource(R.drawable.imax_light_icon);
        } else {
            ((TextView) rl.findViewById(R.id.showTime)).setTextColor(activity.getResources().getColor(R.color.midgray));
            ((TextView) rl.findViewById(R.id.language)).setTextColor(activity.getResources().getColor(R.color.midgray));
            ((TextView) rl.findViewById(R.id.dimesional)).setTextColor(activity.getResources().getColor(R.color.midgray));
            ((TextView) rl.findViewById(R.id.price)).setTextColor(activity.getResources().getColor(R.color.midgray));
            ((ImageView) rl.findViewById(R.id.wImax)).setImageResource(R.drawable.imax_gray_icon);
            rl.setEnabled(false);
        }

        // The IMAX icon is shown only when the film's IMAX value is exactly "1", and hidden for
        // null or any other value.
        if ("1".equals(showObject.getFilm().getImax())) {
            ((ImageView) rl.findViewById(R.id.wImax)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) rl.findViewById(R.id.wImax)).setVisibility(View.GONE);
        }

        ((TextView) rl.findViewById(R.id.showTime)).setText(CommonMethod.getTimeFormate(showObject.getTime()));
        ((TextView) rl.findViewById(R.id.language)).setText(showObject.getFilm().getLanguage());
        ((TextView) rl.findViewById(R.id.dimesional)).setText(showObject.getFilm().getDimensional());
        ((TextView) rl.findViewById(R.id.price)).setText(getHighestPrice(showObject.getPrice()));
        // The click listener in initItemView reads the show back through this tag.
        rl.setTag(showObject);
        return rl;
    }

    /**
     * 获取最高票价
     */
    private String getHighestPrice(Price price) {
        List<Section> sections = price.getListSection();
        float highest = 0.0f;
        for (Section s : sections) {
            if (highest < Float.parseFloat(s.getStandard())) {
                highest = Float.parseFloat(s.getStandard());
            }
        }
        return "￥" + highest;
    }

    private Button generateButton(Show showObject) {
        Button tempButton = new Button(activity);
        tempButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_time_selector));
        tempButton.setLayoutParams(BT_WH);
        tempButton.getPaint().setFakeBoldText(true);
        boolean status;

        String showTimeStr = CommonMethod.getShowDateTime(showObject);
        status = CommonMethod.checkDateTime(showTimeStr);

        if (status) {
            tempButton.setTextColor(activity.getResources().getColor(R.color.lightyellow));
        } else {
            tempButton.setTextColor(activity.getResources().getColor(R.color.midgray));
            tempButton.setEnabled(false);
        }

        tempButton.setText(CommonMethod.getTimeFormate(showObject.getTime()));

        tempButton.setTag(showObject);

        return tempButton;
    }
}
