/*
 * Shows the details of one film passed in by the launching Intent and offers three actions: buying
 * tickets, collapsing the synopsis, and sharing to Sina or Tencent Weibo. onCreateEx sets the
 * layout, initView binds views and listeners, and getParentParam reads the extras and fills the
 * views. A single onClick dispatches every tap by comparing the tapped view against the stored
 * fields, including the buttons of the share popup. Sharing first checks the stored authorization
 * for the chosen service. If it is valid, it opens that service's share page; otherwise it starts
 * authorization, whose result comes back through onActivityResult.
 */
package org.obnotra.film;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.net.AccessToken;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.show.ShowChooseActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncImageLoader;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.TencentWeiboConstParam;
import org.obnotra.weibo.WeiboAuthorize;
import org.obnotra.weibo.sina.SinaAuthoSharePreference;
import org.obnotra.weibo.sina.SinaWeiboManager;
import org.obnotra.weibo.tencent.TencentAuthoSharePreference;

public class FilmDetailActivity extends ActivityEx implements View.OnClickListener {

	/**
	 * Holds the most recently inflated share menu; showPopWindow replaces it on each call.
	 */
	private View view;
	private ImageView imageView;
	private Button filmDetailBuyBt;
	private Button filmDetailBackBt;
	private Button filmDetailShareBt;
	
	/**
	 * These popup buttons stay null until the popup is first shown, so before that onClick cannot
	 * match them against a real view.
	 */
	private Button shareSinaBt;
	private Button shareTencentBt;
	private Button shareCancelBt;
	private PopupWindow popWindow;
	
	private TextView filmDetailIntroduction;
	
	private RelativeLayout showFilmIntroBt;
	private RelativeLayout showFilmHighlightsBt;
	private ImageView showFilmIntroImg;
	private ImageView showFilmHighlightsImg;
	
	private TextView filmDetailTitleTv;
	
	private TextView filmDetailFilmName;
	private TextView filmDetailDirector;
	private TextView filmDetailPlayer;
	private TextView filmDetailType;
	private TextView filmDetailLength;
	
	private TextView filmDetailDimensional;
	private TextView filmDetailImax;
	private TextView filmDateIn;
	
	/**
	 * Set by getParentParam from the Intent extras. actionToBuy checks it for null, and the share
	 * pages build their text from its name.
	 */
	private Film filmUInfoObject = null;
	private Cinema cinemaObject = null;
	
	/**
	 * A value of 1 means the synopsis is visible with a down arrow, and 0 means it is hidden;
	 * starting at 1, the first tap hides it.
	 */
	private int showFilmIntroStatus = 1;
	/**
	 * Starts at 0, so the first tap on the highlights row switches its arrow to point down.
	 */
	private int showFilmHighStatus = 0;
	/**
	 * Passed on unchanged to the next screen under the same "selectedDate" key.
	 */
	private String curDate = null;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		// The layout must be set before initView, because findViewById looks up views in it.
		this.setContentView(R.layout.film_detail);
		
		initView();
		// Runs after initView because initViewShow writes into the views initView has just bound.
		getParentParam();
		
	}

	private void initView() {
		imageView = (ImageView) this.findViewById(R.id.filmDetailImage);
		// This placeholder stays until the asynchronous loader in getParentParam replaces it.
		imageView.setImageResource(R.drawable.film_image_default);
		
		showFilmIntroImg = (ImageView) this.findViewById(R.id.filmDetailIntrodImg);
		showFilmHighlightsImg  = (ImageView) this.findViewById(R.id.filmDetailHighlightsImg);
		
		filmDetailBackBt = (Button) this.findViewById(R.id.title_lay_style3_backBt);
		filmDetailBackBt.setOnClickListener(this);
		
		filmDetailTitleTv = (TextView) this.findViewById(R.id.title_lay_style3_title);
		filmDetailTitleTv.setText(getApplicationContext().getResources().getString(R.string.film_detail));
		
		filmDetailFilmName = (TextView) this.findViewById(R.id.filmDetailFilmName);
		filmDetailDirector = (TextView) this.findViewById(R.id.filmDetailDirector);
		filmDetailPlayer = (TextView) this.findViewById(R.id.filmDetailPlayer);
		// Bound to the filmDetailLanguage id but filled with the film type in initViewShow.
		filmDetailType = (TextView) this.findViewById(R.id.filmDetailLanguage);
		filmDetailLength = (TextView) this.findViewById(R.id.filmDetailLength);
		
		filmDetailIntroduction = (TextView) this.findViewById(R.id.filmDetailIntrodTv);
		
		filmDetailDimensional = (TextView)this.findViewById(R.id.filmDetailDimensional);
		filmDetailImax = (TextView) this.findViewById(R.id.filmDetailImax);
		filmDateIn = (TextView) this.findViewById(R.id.filmDateIn);
		
		showFilmIntroBt = (RelativeLayout) this.findViewById(R.id.filmDetailIntrodBt);
		showFilmIntroBt.setOnClickListener(this);
		showFilmHighlightsBt = (RelativeLayout) this.findViewById(R.id.filmDetailHighlightsBt);
		showFilmHighlightsBt.setOnClickListener(this);
		
		filmDetailBuyBt = (Button) this.findViewById(R.id.title_lay_style3_submitBt);
		// The submit button of the shared title bar is relabelled and used as the buy-ticket
		// button.
		filmDetailBuyBt.setText("购票");
		filmDetailBuyBt.setOnClickListener(this);
		
		filmDetailShareBt = (Button) this.findViewById(R.id.filmDetailShare);
		filmDetailShareBt.setOnClickListener(this);
		
	}

	/**
	 * 获取上个页面传过来的参数
	 */
	private void getParentParam() {
		Intent intent = getIntent();
		// These keys must match those set by the caller; actionToBuy forwards the film, cinema and
		// date under the same keys.
		filmUInfoObject = (Film)intent.getSerializableExtra("filmUInfoObject");
		cinemaObject = (Cinema)intent.getSerializableExtra("cinemaObject");
		curDate = intent.getStringExtra("selectedDate");
		// When no film was passed, the views keep their layout defaults and the placeholder image.
		if(filmUInfoObject != null) {
			initViewShow();
			AsyncImageLoader.loadImageByLinks(this, filmUInfoObject.getPictureLinks(), imageView, "small");
		}
	}

	/**
	 * 初始化界面显示
	 */
	private void initViewShow() {
		filmDetailFilmName.setText(filmUInfoObject.getName());
		filmDetailDirector.setText(filmUInfoObject.getDirector());
		filmDetailPlayer.setText(filmUInfoObject.getPlayer());
		// Appends the minutes suffix, so a duration of 120 shows as "120分钟".
		filmDetailLength.setText(filmUInfoObject.getDuration()+"分钟");
		filmDateIn.setText(filmUInfoObject.getDateIn());
		filmDetailType.setText("类型:"+filmUInfoObject.getType());
		
		filmDetailIntroduction.setText("剧情简介:"+filmUInfoObject.getIntroduction());
		
		//3D 和 IMAX如果有的话，就显示出来、
		if("3D".equals(filmUInfoObject.getDimensional())) {
			filmDetailDimensional.setText(filmUInfoObject.getDimensional());
			filmDetailDimensional.setVisibility(View.VISIBLE);
		}else {
			filmDetailDimensional.setVisibility(View.GONE);
		}
		// Only an imax value of "1" shows the fixed "IMAX" label; any other value, or null, hides
		// it.
		if("1".equals(filmUInfoObject.getImax())) {
			filmDetailImax.setText("IMAX");
			filmDetailImax.setVisibility(View.VISIBLE);
		}else {
			filmDetailImax.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tapped view matches at most one field, so these separate ifs act as a dispatch;
		// several actions never run for one tap.
		if(v == filmDetailBackBt) {
			this.finish();
		}
		if(v==showFilmIntroBt) {
			actionFilmIntro();
		}
		if(v==showFilmHighlightsBt) {
			actionFilmHigh();
		}
		if(v==filmDetailBuyBt) {
			actionToBuy();
		}
		if(v==filmDetailShareBt) {
			showPopWindow();
		}
		
		if(v == shareCancelBt) {
			if(popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
		}
		if(v == shareSinaBt) {
			shareWeiBoAction("sina");
		}
		if(v == shareTencentBt) {
			shareWeiBoAction("tencent");
		}
	}

	/**
	 * 微博分享的方法
	 * @param weiboType "sina" 新浪微博分享，"tencent" 腾讯微博分享
	 */
	private void shareWeiBoAction(String weiboType) {
		// The current time, to the minute, is passed with a service code (1 for Sina, 2 for
		// Tencent) to checkAuthorIsAvailable; these are the same numbers that onActivityResult
		// uses as request codes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date());
		Drawable d = imageView.getDrawable();
		// The poster currently shown is saved before branching, so this happens whatever the
		// service and whether or not authorization is valid.
		CommonMethod.saveImageToSDCard(d);
		if("sina".equals(weiboType)) {
			if(CommonMethod.checkAuthorIsAvailable(getApplicationContext(), 1, date)) {
				// Builds an access token from the stored Sina token and installs it on the shared
				// manager before the share page opens.
				AccessToken accessTokenSina = new AccessToken(SinaAuthoSharePreference.getToken(this),"YOUR_SINA_APP_SECRET");
				SinaWeiboManager sinaWeiboManager = SinaWeiboManager.getInstance("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://www.sina.com");
				sinaWeiboManager.setAccessToaken(accessTokenSina);
				goToSinaPlayActivity();
			}else {
				//此处需要进行新浪开发平台的认证改造（授权）
				WeiboAuthorize.sinaWeiboAuthorizeAction(this);
			}
		}else if("tencent".equals(weiboType)) {
			if(CommonMethod.checkAuthorIsAvailable(getApplicationContext(), 2, date)) {
				// Rebuilds the Tencent OAuth object from the stored token, expiry, openid and
				// openkey, then hands it to the share page.
				OAuthV2 oauthV2 = new OAuthV2(TencentWeiboConstParam.T_APP_REDIRECT_URL);
				oauthV2.setClientId(TencentWeiboConstParam.T_APP_KEY);
				oauthV2.setClientSecret(TencentWeiboConstParam.T_APP_SECRET);
				oauthV2.setAccessToken(TencentAuthoSharePreference.getToken(getApplicationContext()));
				oauthV2.setExpiresIn(TencentAuthoSharePreference.getExpires(getApplicationContext()));
				oauthV2.setOpenid(TencentAuthoSharePreference.getOpenId(getApplicationContext()));
				oauthV2.setOpenkey(TencentAuthoSharePreference.getOpenKey(getApplicationContext()));
				gotoTencentWeiboPlayActivity(oauthV2);
			}else {
				// Starts Tencent authorization; its result returns through onActivityResult with
				// request code 2.
				WeiboAuthorize.tencentWeiboAuthorizeAction(this);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 go to the same handler, and any other code is ignored.
		switch (requestCode) {
			//上一个页面为新浪平台的授权页面
			case 1:{
				onResultForAuthActivity(resultCode,data);
				break;
			}	
			//上一个页面为腾讯平台的授权页面
			case 2:{
				onResultForAuthActivity(resultCode,data);
				break;
			}
		}
	}
	
	/**
	 * 授权页面返回后，进入对应的微博分享页面
	 */
	private void onResultForAuthActivity(int resultCode, Intent data) {
		// RESULT_OK opens the Sina share page. A result code of 2 reads an OAuthV2 from the
		// "oauth" extra; the success toast appears only when its status is 0, but the Tencent
		// share page opens either way.
		switch (resultCode) {
		case RESULT_OK:{
			Toast.makeText(getApplicationContext(), "授权成功！", Toast.LENGTH_SHORT).show();
				goToSinaPlayActivity();
			break;
		}
		//腾讯平台授权页面返回
		case 2:{
			OAuthV2 oauth =(OAuthV2)data.getExtras().getSerializable("oauth");
			if(oauth.getStatus() ==0){
				Toast.makeText(getApplicationContext(), "授权成功！", Toast.LENGTH_SHORT).show();
			}
			gotoTencentWeiboPlayActivity(oauth);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 进入新浪微博分享的页面
	 */
	private void goToSinaPlayActivity(){
		// The post text is the film name wrapped in hash signs, so a film named Sunrise gives
		// "#Sunrise#".
		String weiBoContent = "#"+filmUInfoObject.getName()+"#";
		WeiboAuthorize.sinaWeiboPlayAction(this, weiBoContent);
	}
	
	/**
	 * 进入腾讯微博分享的页面
	 */
	private void gotoTencentWeiboPlayActivity(OAuthV2 oauth){
		String weiBoContent = "#"+filmUInfoObject.getName()+"#";
		WeiboAuthorize.tencentWeiboPlayAction(this, oauth, weiBoContent);
	}
	
	/**
	 * 弹出窗体
	 */
	private void showPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The menu is inflated fresh on every call, and the new buttons replace the fields that
		// onClick compares against.
		view = inflater.inflate(R.layout.share_menu, null);
		shareCancelBt = (Button) view.findViewById(R.id.share_menu_cancel);
		shareCancelBt.setOnClickListener(this);
		shareSinaBt = (Button) view.findViewById(R.id.share_menu_sina);
		shareSinaBt.setOnClickListener(this);
		shareTencentBt = (Button) view.findViewById(R.id.share_menu_tencent);
		shareTencentBt.setOnClickListener(this);
		
		//创建窗体
		popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and the background set below together let taps outside the popup
		// reach the touch interceptor.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		//设置窗体背景
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		//设置popWindow的动画效果
		popWindow.setAnimationStyle(R.style.popup_in_out);
		//设置触摸屏幕事件
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//点击窗体以外的区域让窗体消失
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
				}
				// Returning false lets the event continue to the popup's default handling after
				// the outside-touch check.
				return false;
			}
		});
		//设置窗体底部显示
		if(!popWindow.isShowing()) {
			popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}else {
			popWindow.dismiss();
		}
	}
	
	
	/**
	 * 当界面不可见时，关闭窗体
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers the case where the share popup was never opened.
		if(popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	
	/**
	 * 点击剧情介绍的按钮的响应事件
	 * 1、如果当前剧情介绍TextView为可见，则隐藏，同时图片示意由向下变为向右。
	 * 2、如果当前剧情介绍TextView为不可见，则显示，同时图片示意由向右变为向下。
	 */
	private void actionFilmIntro() {
		// The status field, not the view's current visibility, decides which way the toggle goes.
		if(this.showFilmIntroStatus==1) {
			showFilmIntroImg.setImageDrawable(this.getResources().getDrawable(R.drawable.turn_right_white));
			this.filmDetailIntroduction.setVisibility(View.GONE);
			showFilmIntroStatus =0;
		}else {
			showFilmIntroImg.setImageDrawable(this.getResources().getDrawable(R.drawable.turn_down_white));
			this.filmDetailIntroduction.setVisibility(View.VISIBLE);
			showFilmIntroStatus =1;
		}
	}
	
	
	/**
	 * 点击剧情高潮按钮的响应事件
	 * 切换图片示意的方向（向右/向下）。
	 */
	private void actionFilmHigh() {
		if(this.showFilmHighStatus==0) {
			showFilmHighlightsImg.setImageDrawable(this.getResources().getDrawable(R.drawable.turn_down_white));
			
			showFilmHighStatus =1;
		}else {
			// Only the arrow image changes here; no text view is shown or hidden.
			showFilmHighlightsImg.setImageDrawable(this.getResources().getDrawable(R.drawable.turn_right_white));
			showFilmHighStatus =0;
		}
	}
	
	/**
	 * 点击购票按钮的响应事件
	 */
	private void actionToBuy() {
		if(filmUInfoObject != null) {
			Intent intent = new Intent();
			// With a cinema, the flow goes to ShowChooseActivity along with that cinema. Without
			// one, it goes to ShowDetailActivity in this package. The film and date are passed in
			// both cases.
			if(cinemaObject !=null) {
				intent.putExtra("filmUInfoObject", filmUInfoObject);
				intent.putExtra("cinemaObject", cinemaObject);
				intent.putExtra("selectedDate", curDate);
				intent.setClass(getApplicationContext(), ShowChooseActivity.class);
				
			} else {
				intent.putExtra("filmUInfoObject", filmUInfoObject);
				intent.putExtra("selectedDate", curDate);
				intent.setClass(getApplicationContext(), ShowDetailActivity.class);
			}
			this.startActivity(intent);
		}else {
			// Reached when the Intent carried no film, so there is nothing to buy tickets for.
			CommonMethod.showToast(getApplicationContext(), "影片数据出错，请重试!", "short");
		}
		
	}
	
}
