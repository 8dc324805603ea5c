/*
 * Adapter that shows each film as a row with a poster, name, type, director and cast, plus an
 * order button. The button fetches the film's full record in the background and, when the result
 * code is "0", starts ShowChooseActivity with the film and the cinema. Row views are built once
 * per position and kept in a map instead of being recycled. The progress view it shows and hides
 * is passed in by the owning activity.
 */
package org.obnotra.cinema;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.show.ShowChooseActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncImageLoader;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.FilmDataParser;

public class FilmChooseListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity activity;
	private List<Film> listFilmU;
	/**
	 * Keeps every built row by position for the adapter's whole life; convertView is never used.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	private Cinema cinemaObject;
	private View loadingView;

	/**
	 * loadingView is shown during the order query and hidden when it finishes or is cancelled.
	 */
	public FilmChooseListAdapter(Activity argActivity, List<Film> argListFilm,Cinema argCinema,View argLoadingView) {
		mInflater = LayoutInflater.from(argActivity.getApplicationContext());
		this.activity = argActivity;
		this.listFilmU = argListFilm;
		this.cinemaObject = argCinema;
		this.loadingView = argLoadingView;
	}
	
	public int getCount() {
		return listFilmU.size();
	}

	public Object getItem(int position) {
		return listFilmU.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row that was already built is returned as it is, so the poster and text for each
		// position load only once.
		View rowView = rowViews.get(position);
		if (rowView == null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			rowView = mInflater.inflate(R.layout.film_list_item_new, null);
			// Rows alternate backgrounds by parity: position 0 gets film_item_bg2 and position 1
			// gets film_item_bg1.
			if ((position & 1) != 0) {
				rowView.setBackgroundResource(R.drawable.film_item_bg1);
			} else {
				rowView.setBackgroundResource(R.drawable.film_item_bg2);
			}
			rowView.setLayoutParams(lp);
			FilmChooseListAdapter.ViewHolder holder = new ViewHolder();
			holder.filmIamge = (ImageView) rowView.findViewById(R.id.listFilmImage);
			holder.filmName = (TextView) rowView.findViewById(R.id.listFilmNameTv);
			holder.filmTitle = (TextView) rowView.findViewById(R.id.listFilmTitleTv);
			holder.filmType = (TextView) rowView.findViewById(R.id.listFilmTypeTv);
			holder.filmDirector = (TextView) rowView.findViewById(R.id.listFilmDirectorTv);
			holder.filmPlayer = (TextView) rowView.findViewById(R.id.listFilmPlayerTv);
			holder.orderButton = (Button) rowView.findViewById(R.id.listFilmOrderButton);
			// Starts the poster load into this row's image view using the "small" size argument.
			AsyncImageLoader.loadImageByLinks(
					activity, listFilmU.get(position).getPictureLinks(),
					holder.filmIamge, "small");
			holder.filmName.setText(listFilmU.get(position).getName());
			holder.filmTitle.setText(listFilmU.get(position).getName());
			holder.filmType.setText("类型:" + listFilmU.get(position).getType());
			holder.filmDirector.setText("导演:"
					+ listFilmU.get(position).getDirector());
			holder.filmPlayer.setText("演员:"
					+ listFilmU.get(position).getPlayer());
			// The listener keeps this row's position and reads the film at that index only when
			// the button is clicked.
			holder.orderButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoSelectShowActivity(position);
				}
			});
			rowViews.put(position, rowView);
		}
		return rowView;
	}

	static class ViewHolder {
		TextView filmName, filmTitle, filmType, filmDirector, filmPlayer;
		ImageView filmIamge;
		Button orderButton;
	}
	
	/**
	 * @param position 列表项位置
	 * 跳转到场次选择界面   
	 * */ 
	private void gotoSelectShowActivity(int position){
		// Stops with a toast if the film at this index is null or the adapter was given no cinema.
		Film selectFilmU = listFilmU.get(position);
		if(selectFilmU == null || cinemaObject == null){
			CommonMethod.showToast(activity.getApplicationContext(), "数据异常，请重试！", "long");
		}else{
			getFilmInfo(selectFilmU.getId());
		}
	}
	
	/** 根据影片ID获取影片详情  */
	private void getFilmInfo(final String filmUId) {  
		// The task is bound to the owning activity, but the Intent is built from the application
		// context.
		new AsyncTaskEx<Void, Void, Film>(activity) {
			protected Film doInBackground(Void... params) throws Exception {
				return FilmDataParser.qryUniqueFilmDetail(filmUId);
			}
			protected void onCancelled(Exception e) {
				loadingView.setVisibility(View.GONE);
				super.onCancelled(e);
			}
			protected void onPreExecute() {
				// 显示进度条
				loadingView.bringToFront();
				loadingView.setVisibility(View.VISIBLE);
			}
			protected void onPostExecute(Film filmUInfoResult) {
				loadingView.setVisibility(View.GONE);     // 取消进度条
				// A result code of "0" is the only one that starts the next screen.
				if (null==filmUInfoResult || filmUInfoResult.getResult() == null || !filmUInfoResult.getResult().equals("0")) {
					CommonMethod.showToast(activity.getApplicationContext(), "数据异常，请重试！", "long");
				} else {//跳转下一页
					Intent intent = new Intent();
					intent.putExtra("filmUInfoObject", filmUInfoResult);
					intent.putExtra("cinemaObject", cinemaObject);
					intent.setClass(activity.getApplicationContext(), ShowChooseActivity.class);
					activity.startActivity(intent);
				}
			}
		}.execute();
	}
}
