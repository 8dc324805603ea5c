/*
 * Builds one list row per film, showing a poster, name, type, director, cast and an order button.
 * Rows are built once per position, cached in rowViews and returned as they are on later calls, so
 * convertView is not used. The order button fetches the film's detail in the background, using the
 * activity's loading view. It opens ShowDetailActivity when the result code is "0" and shows a
 * toast otherwise.
 */
package org.obnotra.film;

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
import org.obnotra.object.Film;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncImageLoader;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.FilmDataParser;

public class FilmOrderListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Activity activity;
        private List<Film> listData;
        /**
         * Keyed by position and never cleared, so it keeps every row built. Fresh data arrives
         * only through a new adapter, which the activity creates on each load.
         */
        private Map<Integer,View> rowViews = new HashMap<Integer,View>();
        /**
         * The activity's loading overlay, shown while a row's detail query runs.
         */
        private View loadingView;

        public FilmOrderListAdapter(Activity activity,List<Film> listData,View loadingView){
                mInflater = LayoutInflater.from(activity);
                this.activity = activity;
                this.listData = listData;
                this.loadingView = loadingView;
        }

        @Override
        public int getCount(){
                return listData.size();
        }

        @Override
        public Object getItem(int position){
                return listData.get(position);
        }

        @Override
        public long getItemId(int position){
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

                // A cached row is returned without rebinding, so its content reflects the list as
                // it was when that row was first built.
                View rowView = rowViews.get(position);

                if(rowView == null){
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        rowView = mInflater.inflate(R.layout.film_list_item_new, null);
                        rowView.setLayoutParams(lp);
                        // 根据position奇偶性，来给item加上不同的背景色
                        if((position & 1) != 0) {
                                rowView.setBackgroundResource(R.drawable.film_item_bg1);// 奇数行的布局
                        }else {
                                rowView.setBackgroundResource(R.drawable.film_item_bg2);// 偶数行的布局
                        }

                        // The holder is not stored on the row; it is used only while the row is
                        // first filled.
                        ViewHolder holder = new ViewHolder();
                        holder.filmIamge = (ImageView) rowView.findViewById(R.id.listFilmImage);
                        holder.filmName = (TextView) rowView.findViewById(R.id.listFilmNameTv);  
                        holder.filmTitle = (TextView) rowView.findViewById(R.id.listFilmTitleTv);
                        holder.filmType = (TextView) rowView.findViewById(R.id.listFilmTypeTv);
                        holder.filmDirector = (TextView) rowView.findViewById(R.id.listFilmDirectorTv);
                        holder.filmPlayer = (TextView) rowView.findViewById(R.id.listFilmPlayerTv);
                        holder.orderButton = (Button) rowView.findViewById(R.id.listFilmOrderButton);
                        
                        // The poster is loaded asynchronously in the "small" size.
                        AsyncImageLoader.loadImageByLinks(activity, listData.get(position).getPictureLinks(), holder.filmIamge,"small");
                        holder.filmName.setText(listData.get(position).getName());
                        holder.filmTitle.setText(listData.get(position).getName());
                        holder.filmType.setText("类型:"+listData.get(position).getType());
                        holder.filmDirector.setText("导演:"+listData.get(position).getDirector());
                        holder.filmPlayer.setText("演员:"+listData.get(position).getPlayer());
                        holder.orderButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is captured when the row is built, and the row is
								// cached, so this button always refers to that index of listData.
								Film selectFilmU = listData.get(position);
								getFilmDetail(selectFilmU);
							}
						});
                        
                        rowViews.put(position, rowView);
                }
                return rowView;
        }
        
		/**
		 * 跳转到影片放映详细页面
		 */
		private void gotoShowDetailActivity(Film selectFilmUInfo){
			Intent intent = new Intent();
			intent.putExtra("filmUInfoObject", selectFilmUInfo);
			intent.setClass(activity, ShowDetailActivity.class);
			activity.startActivity(intent);
		}
        
		/**
		 * 按影片Id查询影片详细,并返回结果 在这里进行跳转
		 * @param selectFilmU
		 */
		private void getFilmDetail(final Film selectFilmU){
			// Unlike the activity's query, there is no onCancelled override here that hides
			// loadingView.
			new AsyncTaskEx<Void, Void,Film>(activity){

				@Override
				protected Film doInBackground(Void... params) throws Exception {
					return FilmDataParser.qryUniqueFilmDetail(selectFilmU.getId());
				}

				@Override
				protected void onPreExecute(){
					loadingView.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onPostExecute(Film filmUResult){
					loadingView.setVisibility(View.GONE);
					// The same acceptance rule as the activity: a non-null film with result code
					// "0".
					if(filmUResult!=null&&filmUResult.getResult()!=null&&filmUResult.getResult().equals("0")){
						gotoShowDetailActivity(filmUResult);
					}else{
						CommonMethod.showToast(activity, "暂无该影片详情!", "long");
					}
				}}.execute();
		}

        /**
         * Holds the row's child views while getView fills them.
         */
        static class ViewHolder{
                ImageView filmIamge;
                TextView filmName;
                TextView filmTitle;
                TextView filmType;
                TextView filmDirector;
                TextView filmPlayer;
                Button orderButton;
        }

}
