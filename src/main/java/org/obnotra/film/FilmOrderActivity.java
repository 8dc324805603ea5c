/*
 * Shows the films playing in one city, fetched in the background and displayed either as a
 * swipeable gallery with name and position labels or as a pull-to-refresh list, with a 3D flip
 * between the two views. onResumeEx picks the city, and initData fetches only when that city
 * differs from the one already loaded. Each query result replaces listFilmU, and both views are
 * rebuilt from it whichever one is visible. Tapping a film fetches its detail and opens a
 * film-detail or showing-detail screen depending on which control was used. After a film load, a
 * version check runs until one check has returned a result.
 */
package org.obnotra.film;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.more.SelectCityActivity;
import org.obnotra.more.UpdateGlobal;
import org.obnotra.object.Film;
import org.obnotra.object.LocationObject;
import org.obnotra.object.PhoneVersions;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.ListViewEx;
import org.obnotra.util.Rotate3dAnimation;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.FilmDataParser;
import org.obnotra.util.extend.ActivityEx;

public class FilmOrderActivity extends ActivityEx implements View.OnClickListener {

	/**
	 * Loading overlay shown while any background query runs; it is also handed to the list
	 * adapter, so row buttons use the same overlay.
	 */
	private LinearLayout filmOrderLoadingLay;
	/**点击刷新城市名*/
	private TextView locationNameTv;
	/**切换显示类型*/
	private Button switchListButton;
	/**选择城市*/
	private Button filmLocationButton;
	/**显示方式 1-无列表形式展示，2-大列表展示*/
	private int showType = 1;
	/**无列表显示，影片图像容器*/
	private ViewGroup filmShowTypeContainer;
	/**
	 * Holds the gallery view; SwapViews hides this layout and shows filmShowTypeTwoLay, or the
	 * reverse, in the middle of each flip.
	 */
	private RelativeLayout filmShowTypeOneLay;
	private LinearLayout filmShowTypeTwoLay;
	
	/**无列表显示，影片名字显示layout*/
	private LinearLayout filmOrderFilmNameLay;
	/**无列表显示，当前影片名字*/
	private TextView filmCurrentNameTv;
	/**无列表显示，当前影片位数*/
	private TextView filmCurrentNumTv;
	/**无列表显示，影片总数*/
	private TextView filmCurrentSizeTv;
	/**无列表显示，查看当前影片放映详情*/
	private Button filmOrderButton;
	
	/**
	 * Replaced wholesale by each query result; the click and selection handlers index into
	 * whatever list is current.
	 */
	private List<Film> listFilmU = new ArrayList<Film>();
	/**
	 * Stays null until the first resume, so the first initData call always fetches; afterwards it
	 * lets initData skip reloads for an unchanged city.
	 */
	private String locationName = null;
	/**
	 * -1 means no gallery item is selected, and onClick then ignores the order button.
	 */
	private int currentNum = -1;
	
	/**
	 * Cleared by the version check once it has a result, so later film loads skip the check.
	 */
	private boolean bFirstCheckVersion = true;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.film_order);
		initOverallComponents();
	}
	
	@Override
	protected void onResumeEx() {
		// Runs on every resume, including a return from the city picker. Precedence: a non-empty
		// saved city wins, then the session's location city, then the fixed default city name.
		String localName = SharedPreferencesService.getLocal(this);
		if(localName != null && !"".equals(localName)){
			initData(localName);
		}else{
			LocationObject location = SessionManager.getUserLocation();
			if(location != null && location.getCityName() != null && !location.getCityName().equals("")){
				initData(location.getCityName());
			}else{
				initData("北京");
			}
		}
	};
	
	private void initData(String localName){
		// Example: if the saved city equals locationName when the screen resumes, nothing is
		// refetched and the views keep their data.
		if(locationName == null || !locationName.equals(localName)){
			locationName = localName;
			locationNameTv.setText(locationName);
			// Persisting the city makes it the first choice on the next onResumeEx.
			SharedPreferencesService.saveLocal(this, locationName);
			getFilmByLocation(locationName);
		}
	}
	
	/**
	 * Initialisation of overall components on G screen from xml definition 
	 */
	private void initOverallComponents(){
		filmOrderLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);
		locationNameTv = (TextView) findViewById(R.id.filmLocationNameTv);
		locationNameTv.setOnClickListener(this);
		switchListButton = (Button) findViewById(R.id.filmSwitchListButton);
		switchListButton.setOnClickListener(this);
		filmLocationButton = (Button) findViewById(R.id.filmLocationButton);
		filmLocationButton.setOnClickListener(this);
		
		filmShowTypeContainer = (ViewGroup) findViewById(R.id.filmShowTypeContainer);
		filmShowTypeOneLay = (RelativeLayout) findViewById(R.id.filmShowTypeOne);
		filmShowTypeTwoLay = (LinearLayout) findViewById(R.id.filmShowTypeTwo);
		filmOrderFilmNameLay = (LinearLayout) findViewById(R.id.filmOrderFilmName);
		filmCurrentNameTv = (TextView) findViewById(R.id.filmCurrentNameTv);
		filmCurrentNumTv = (TextView) findViewById(R.id.filmCurrentNumTv);
		filmCurrentSizeTv = (TextView) findViewById(R.id.filmCurrentSizeTv);
		filmOrderButton = (Button) findViewById(R.id.filmOrderButton);
		filmOrderButton.setOnClickListener(this);
		//为了让动画过渡流畅
		filmShowTypeContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}
	
	/**
	 * 按照城市查询影片概要信息
	 * @param localName
	 */
	private void getFilmByLocation(final String localName){

		// The overlay is shown before the query and hidden both on success and on the exception
		// path (onCancelled), so it cannot stay up after a failed load.
		new AsyncTaskEx<Void, Void, List<Film>>(FilmOrderActivity.this){

			@Override
			protected List<Film> doInBackground(Void... params) throws Exception {
				return FilmDataParser.qrySearchUniqueFilm("L", localName);
			}

			@Override
			protected void onPreExecute(){
				//开启进度条    
				filmOrderLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled(Exception ex) {
				//关闭进度条    
				filmOrderLoadingLay.setVisibility(View.GONE);
				super.onCancelled(ex);
			}

			@Override
			protected void onPostExecute(List<Film> argListFilm){
				//关闭进度条    
				filmOrderLoadingLay.setVisibility(View.GONE);
				actionForResult(argListFilm);
				// The version check is chained after the film load, so the two requests never run
				// at the same time.
				if(bFirstCheckVersion){
					actionForUpdate();
				}
			}}.execute();
	}
	
	/**
	 * 处理按城市查询的结果
	 * @param listFilm
	 */
	private void actionForResult(List<Film> listFilm){
		// Both views are rebuilt even though only one is visible, so switching views later shows
		// the same data.
		this.listFilmU = listFilm;
		if(listFilmU.isEmpty()){
			CommonMethod.showToast(getApplicationContext(), "无影片", "long");
		}
		initFilmListTypeOne();
		initFilmShowTypeTwo();
	}
	
	/** 
	 * 判断影片是否重复添加
	 */
	public static boolean checkFilmRepeat(List<Film>listFilm,String filmId) {
		// Linear scan by id. A null list or null id returns false. Example: ids [a, b] with filmId
		// "b" return true at i = 1.
		if(listFilm!=null&&filmId!=null){
			for (int i = 0; i < listFilm.size(); i++) {
				if (listFilm.get(i).getId().equals(filmId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 影片列表显示样式
	 */
	private void initFilmShowTypeTwo(){
		// A new adapter is created on every call, so rows cached by the previous adapter are
		// dropped and rebuilt from the current list.
		final ListViewEx listView = (ListViewEx) findViewById(R.id.filmOrder_listView); 
		listView.setAdapter(new FilmOrderListAdapter(this,listFilmU,filmOrderLoadingLay));
		//设置刷新监听函数
		listView.setonRefreshListener( new ListViewEx.OnRefreshListener() {  
			@Override  
			public void onRefresh() {
				// getFilmByLocation only starts the background query, so the refresh is marked
				// complete before the new list arrives; the loading overlay covers the wait.
				getFilmByLocation(locationName);
				listView.onRefreshComplete();
			}  
		});
		//点击查看影片详细信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Example: tapping the first film gives position 1, which maps to index 0.
				Film selectFilmU = listFilmU.get(position-1);//因为第一行是刷新的TextView
				getFilmDetail(selectFilmU,"filmDetail");
			}
		});
	}
	
	private void clearViewOne(){
		// Resetting to -1 disables the order button until the gallery reports a new selection for
		// the new list.
		currentNum = -1;
		filmCurrentSizeTv.setText("");
		filmCurrentNumTv.setText("");
		filmCurrentNameTv.setText("");
	}
	
	/**
	 * 无列表显示方式,当前影片信息展示
	 */
	private void initFilmListTypeOne(){
		//初始化影片信息
		clearViewOne();
		// With no films, the name bar is hidden and the total count is left blank.
		if(listFilmU.isEmpty()){
			filmOrderFilmNameLay.setVisibility(View.GONE);
			filmCurrentSizeTv.setText("");
		}else{
			filmOrderFilmNameLay.setVisibility(View.VISIBLE);
			filmCurrentSizeTv.setText(listFilmU.size()+"");
		}
		
		Gallery gallery = (Gallery) findViewById(R.id.filmImageGalley);//声明一个画廊
		gallery.setFadingEdgeLength(0);//设置全画廊边框为0
		gallery.setSpacing(20);//设置每项间距
		// The adapter is bound to the list current at this moment; a later query rebuilds the
		// gallery with a new adapter.
		final ImageAdapter imageAdapter = new ImageAdapter(this,listFilmU);
		gallery.setAdapter(imageAdapter);//数据适配
		//点击图像事件监听器
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Film selectFilmU = listFilmU.get(position);
				getFilmDetail(selectFilmU,"filmDetail");
			}
		});
		//选择监听
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Storing the position here is what makes the order button act on the film shown
				// in the centre. The label is 1-based, so position 0 shows "1".
				currentNum = position;
				filmCurrentNumTv.setText((position+1)+"");
				filmCurrentNameTv.setText(listFilmU.get(position).getName());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 组件拦截器
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result;
		// Back is consumed here, and CommonMethod.doubleClickExitSystem decides whether to exit,
		// so the default finish never runs from this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		//切换列表显示样式
		if(v == switchListButton){
			actionSwitchShowType();
		}
		//选择城市
		if(v == filmLocationButton||v == locationNameTv){
			gotoSelectCity();
		}
		//点击查看影片详细
		if((v == filmOrderButton) && (currentNum != -1)){
			Film selectFilmU = listFilmU.get(currentNum);
			getFilmDetail(selectFilmU,"showDetail");
		}
	}
	
	/**
	 * 切换显示样式
	 */
	private void actionSwitchShowType(){
		// The target view is rebuilt before the flip starts, so it already holds the current list
		// when SwapViews reveals it halfway through.
		switch(showType){
		case 1:
			switchListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_type_two));
			initFilmShowTypeTwo();
			// The first argument tells SwapViews which layout to reveal: 1 shows the list and 2
			// shows the gallery. Turning from 0 to 90 degrees brings the container edge-on, where
			// the swap is not seen.
			applyRotation(1, 0, 90);
			showType = 2;
			break;
		case 2:
			switchListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_type_one));
			initFilmListTypeOne();
			applyRotation(2, 0, 90);
			showType = 1;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按影片Id查询影片详细,并返回结果
	 * @param selectFilmU
	 */
	private void getFilmDetail(final Film selectFilmU,final String type){
		// type "showDetail" opens ShowDetailActivity, and any other value opens
		// FilmDetailActivity.
		new AsyncTaskEx<Void, Void,Film>(FilmOrderActivity.this){

			@Override
			protected Film doInBackground(Void... params) throws Exception {
				return FilmDataParser.qryUniqueFilmDetail(selectFilmU.getId());
			}

			@Override
			protected void onPreExecute(){
				filmOrderLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled(Exception ex) {
				filmOrderLoadingLay.setVisibility(View.GONE);
				super.onCancelled(ex);
			}

			@Override
			protected void onPostExecute(Film filmUResult){
				filmOrderLoadingLay.setVisibility(View.GONE);
				// Only a non-null film whose result code is "0" opens a screen; a null film, a
				// null code or any other code shows a toast instead.
				if(filmUResult!=null&&filmUResult.getResult()!=null&&filmUResult.getResult().equals("0")){
					if(type.equals("showDetail")){
						gotoShowDetailActivity(filmUResult);
					}else{
						gotoFilmDetailActivity(filmUResult);
					}
				}else{
					CommonMethod.showToast(getApplicationContext(), "暂无该影片详情!", "long");
				}
			}}.execute();
	}
	
	/**
	 * 跳转到影片详细页面
	 */
	private void gotoFilmDetailActivity(Film selectFilmUInfo){
		Intent intent = new Intent();
		intent.putExtra("filmUInfoObject", selectFilmUInfo);
		intent.setClass(this, FilmDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转到影片放映详细页面
	 */
	private void gotoShowDetailActivity(Film selectFilmUInfo){
		Intent intent = new Intent();
		intent.putExtra("filmUInfoObject", selectFilmUInfo);
		intent.setClass(this, ShowDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转到选择城市页面
	 */
	private void gotoSelectCity(){

		Intent intent = new Intent();
		intent.setClass(this, SelectCityActivity.class);
		// Request code 0. The result is not read, because onActivityResult is empty; the city is
		// re-read by onResumeEx when this screen returns.
		startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CommonMethod.createLogoutExitOptionsMenu(menu);
		return true;
	}

	@Override
	protected String[] obtainInterestActions() {
		// Subscribes only to the program-exit action.
		String[] actions = new String[] { Config.Action.EXIT_PROGRAM_ACTION };
		return actions;
	}
	
	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position 第几次动画
	 * @param start 开始的角度
	 * @param end 结束的角度
	 */
	private void applyRotation(int position, float start, float end) {
		// 计算中心点
		final float centerX = filmShowTypeContainer.getWidth() / 2.0f;
		final float centerY = filmShowTypeContainer.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500L);
		// fillAfter holds the container at 90 degrees after the first half ends, so it stays
		// edge-on until SwapViews starts the second half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener receives the target position so that the swap knows which layout to show.
		rotation.setAnimationListener(new DisplayNextView(position));
		filmShowTypeContainer.startAnimation(rotation);
	}
	
	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		
		private int mPosition;
		
		private DisplayNextView(int position) {
			mPosition = position;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The swap is posted to the container's queue, so it runs after this animation
			// callback returns.
			filmShowTypeContainer.post(new SwapViews(mPosition));
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}
	
	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.  
	 */
	private final class SwapViews implements Runnable {
		
		private int mPosition;
		
		public SwapViews(int position) {
			mPosition = position;
		}
		
		public void run() {
			final float centerX = filmShowTypeContainer.getWidth() / 2.0f;
			final float centerY = filmShowTypeContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			// Both branches start the same second-half animation; only the visibility swap and the
			// focus differ.
			if (mPosition == 1) {
				filmShowTypeOneLay.setVisibility(View.GONE);
				filmShowTypeTwoLay.setVisibility(View.VISIBLE);
				// Gives the revealed layout focus, so key navigation goes to the view now showing.
				filmShowTypeTwoLay.requestFocus();
				rotation = new Rotate3dAnimation(0, 0, centerX, centerY, 310.0f, false);
			} else {
				filmShowTypeTwoLay.setVisibility(View.GONE);
				filmShowTypeOneLay.setVisibility(View.VISIBLE);
				filmShowTypeOneLay.requestFocus();
				rotation = new Rotate3dAnimation(0, 0, centerX, centerY, 310.0f, false);
			}
			rotation.setDuration(500L);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			filmShowTypeContainer.startAnimation(rotation);
		}
	}
	
	/**
	 * 首次加载影片后检测版本
	 */
	private void actionForUpdate(){
		new AsyncProgressiveTask<Void,PhoneVersions>(this) {
			@Override
			protected void onPreExecute(){
				// The progress dialog is dismissed before the check starts, so the version check
				// runs without a visible dialog.
				dismissProgressDialog();
			}
			@Override
			protected PhoneVersions doInBackground(Void... arg0) throws Exception {
				return UpdateGlobal.getPhoneVersion();
			}
			@Override
			protected void onPostExecute(PhoneVersions result) {
				bFirstCheckVersion = false;
				// Only result code "0" goes on to the version comparison; other codes are ignored
				// without a message.
				if(result.getResult().equals("0")){
					UpdateGlobal.checkVersion(FilmOrderActivity.this,result);
				}
			}
		}.execute();
	
	}

}
