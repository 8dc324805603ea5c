/*
 * Third-party binding screen with two swipeable tabs: register-and-bind at page 0 and
 * log-in-and-bind at page 1. The credential type and value from the launching intent go into both
 * fragments. Clicking a tab's text selects its page. Each page change recolours the tab titles and
 * slides a half-screen-wide underline under the chosen tab. initWidth runs first so the line width
 * and the offset used by the page listener are set before any page change.
 */
package org.obnotra.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;

import java.util.ArrayList;

import org.obnotra.generic.R;
import org.obnotra.user.orders.MyFragmentPagerAdapter;
import org.obnotra.util.extend.FragmentActivityEx;

/**
 * 用户绑定页面——注册绑定、登录绑定
 * 
 *
 */
public class UserBindActivity extends FragmentActivityEx implements View.OnClickListener {
	
	// 页卡总数滑动控件
	private ViewPager mPager;
	// 用于存放fragment的数组
	private ArrayList<Fragment> fragmentsList;
	// 动画图片
	private ImageView ivBottomLine;
	// 用户注册TextView
	private TextView tvTabUserRegister;
	// 用户登录TextView
	private TextView tvTabUserLogin;
	// 当前页卡编号
	private int currIndex = 0;
	// 位移量
	private int offset = 0;
	// 底部横线初始位置
	private int position_one;
	// 一倍滑动量
	private int bottomLineWidth;
	// 用于获取颜色
	private Resources resources;
	
	/**
	 * Title and back button from the shared title bar layout.
	 */
	private TextView userBindTitleTv;
	private Button userBindBackBt;
	
	/**
	 * Taken from the "UserCredentialType" and "UserCredential" intent extras. They are passed
	 * unchanged to both fragments and may be null if the intent lacked them.
	 */
	private AuthenticationServiceWebservice.UserCredentialType userCredentialType;
	private String userCredential;
	

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		
		// Must come before the init methods, which all look up views with findViewById.
		this.setContentView(R.layout.user_bind);
		
		this.resources = this.getResources();
		
		Intent intent = this.getIntent();
		this.userCredentialType = (AuthenticationServiceWebservice.UserCredentialType) intent.getSerializableExtra("UserCredentialType");
		this.userCredential = intent.getStringExtra("UserCredential");

		initWidth(); 
		initView();
		initViewPager();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		tvTabUserRegister = (TextView) findViewById(R.id.userRegisterTab);
		tvTabUserLogin = (TextView) findViewById(R.id.userLoginTab);
		// Indexes 0 and 1 match the order the fragments are added in initViewPager.
		tvTabUserRegister.setOnClickListener(new MyOnClickListener(0));
		tvTabUserLogin.setOnClickListener(new MyOnClickListener(1));
		
		userBindBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		userBindBackBt.setOnClickListener(this);
		
		this.userBindTitleTv = (TextView) this.findViewById(R.id.title_lay_style2_title);
		this.userBindTitleTv.setText("第三方认证绑定");
	}

	/**
	 * 初始化viewpager页
	 */
	private void initViewPager(){
		mPager = (ViewPager) findViewById(R.id.userBindViewPager);
		fragmentsList = new ArrayList<Fragment>();
		
		// Both fragments get the same credential, so either binding path can attach it to an
		// account.
		Fragment userRegisterfragment = UserRegisterFragment.newInstance(this.userCredentialType, this.userCredential);
		Fragment userLoginFragment = UserLoginFragment.newInstance(this.userCredentialType, this.userCredential);

		fragmentsList.add(userRegisterfragment);
		fragmentsList.add(userLoginFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		// 设置初始显示页
		mPager.setCurrentItem(0);

		// 为ViewPager添加事件监听
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}
	
	/*
	 * 初始化图片的位移像素
	 */
	private void initWidth() {
		// Example: on a screen 1080 px wide, the underline gets width 540 and offset 540, so it
		// covers exactly one of the two tabs.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// 移动条图片的长度
		ivBottomLine = (ImageView) findViewById(R.id.userTabBottomLine);

		// 底部横线初始位置
		position_one = 0;

		// 设置移动条图片的长度为屏幕的1/2
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
		// A left margin of 0 places the line under the register tab, matching the initial page 0.
		lp.leftMargin = position_one;
		lp.width = screenW / 2;
		ivBottomLine.setLayoutParams(lp);

		offset = (screenW / 2);
	}
	
	/**
	 * 对fragment的点击事件
	 * 
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 对ViewPage页面切换的事件监听
	 * 
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The direction comes from currIndex, the page shown before this call. Moving 0→1
		 * translates the line from x=0 to x=offset (540 on the 1080 px example), and 1→0
		 * translates it back. The new tab's text turns white and the previous one's turns light
		 * white.
		 */
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(offset, 0, 0, 0);
					tvTabUserLogin.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvTabUserRegister.setTextColor(resources.getColor(R.color.white));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, offset, 0, 0);
					tvTabUserRegister.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvTabUserLogin.setTextColor(resources.getColor(R.color.white));
				break;
			}
			// Recorded so the next selection knows which way to slide.
			currIndex = position;
			// 将此属性改为true可以保证动画停留在最后一帧上
			animation.setFillAfter(true);
			// setFillAfter matters because TranslateAnimation moves only the drawing, not the
			// layout; without it the line would snap back to the left margin when the 300 ms
			// animation ends.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		/**
		 * Left empty: the underline moves only once a page is selected, not while dragging.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Shared with no other view; only the back button finishes the screen.
	 */
	public void onClick(View v) {
		if (v == this.userBindBackBt) {
			this.finish();
		}
	}
}
