/*
 * Shows a two-page pager of order lists, with film orders on the first page and point-of-sale
 * orders on the second, under a pair of tab labels and an indicator line half the screen wide.
 * onCreateEx first sizes the indicator, then wires the tab and back-button clicks, then builds the
 * pager. A tab click only moves the pager. The page-change listener then recolours both labels and
 * slides the line, using currIndex to remember which page was shown before.
 */
package org.obnotra.user.orders;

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

import java.util.ArrayList;

import org.obnotra.generic.R;
import org.obnotra.util.extend.FragmentActivityEx;

public class UserOrdersActivity extends FragmentActivityEx implements View.OnClickListener {

	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	/**
	 * Last selected page, read by onPageSelected to pick the slide direction. It starts at 0 to
	 * match setCurrentItem(0).
	 */
	private int currIndex = 0;
	/**
	 * Distance the indicator slides between tabs, set to half the screen width by InitWidth; for a
	 * 1080-pixel-wide screen this is 540.
	 */
	private int offset = 0;
	private int position_one;

	private TextView tvTabFilmOrders;
	private TextView tvTabPosOrders;

	private Resources resources = null;
	private Button userOrdersBackBt;
	private TextView userOrdersTitleTv;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		setContentView(R.layout.user_orders);

		resources = getResources();
		// Runs before InitViewPager, so offset and ivBottomLine are set before any page-change
		// callback can read them.
		InitWidth();
		InitView();
		InitViewPager();
	}

	private void InitView() {
		tvTabFilmOrders = (TextView) findViewById(R.id.userFilmOdersTab);
		tvTabPosOrders = (TextView) findViewById(R.id.userPosOdersTab);
 
		// Tab indexes 0 and 1 must match the order in which InitViewPager adds the fragments.
		tvTabFilmOrders.setOnClickListener(new MyOnClickListener(0));
		tvTabPosOrders.setOnClickListener(new MyOnClickListener(1)); 
		
		////// Init Title
		userOrdersBackBt = (Button)findViewById(R.id.title_lay_style2_backBt);
		userOrdersBackBt.setOnClickListener(this);
		
		userOrdersTitleTv = (TextView)findViewById(R.id.title_lay_style2_title);
		userOrdersTitleTv.setText(getApplicationContext().getResources().getString(R.string.user_orders));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.userOrdersViewPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment activityfragment = UserFilmOrdersFragment.newInstance();
		Fragment groupFragment = UserPosOrdersFragment.newInstance();

		// The order of these adds fixes the page indexes: film orders are page 0 and POS orders
		// are page 1, which the tab listeners and the onPageSelected switch rely on.
		fragmentsList.add(activityfragment);
		fragmentsList.add(groupFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		ivBottomLine = (ImageView) findViewById(R.id.userOrdersTabBottomLine);
		position_one = 0;
		android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
		lp.leftMargin = position_one;
		// Each of the two tabs gets half the width, so the line covers exactly one tab.
		lp.width = screenW / 2;
		ivBottomLine.setLayoutParams(lp);
		// The line's leftMargin stays 0, so it sits under the first tab; reaching the second tab
		// is done by translating it by this amount.
		offset = screenW / 2;
	}

	/*****************************
	 * OnClick Listener
	 ****************************************/
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/*****************************
	 * Page Change Lisener
	 ****************************************/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Slides from the second tab (offset) back to the first (0) and dims the
					// second tab's label.
					animation = new TranslateAnimation(offset, 0, 0, 0);
					tvTabPosOrders.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvTabFilmOrders.setTextColor(resources.getColor(R.color.white));

				break;
			case 1:
				if (currIndex == 0) {
					// Slides from the first tab (0) to the second (offset) and dims the first
					// tab's label.
					animation = new TranslateAnimation(0, offset, 0, 0);
					tvTabFilmOrders.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvTabPosOrders.setTextColor(resources.getColor(R.color.white));

				break;
			}
			// Stored before the animation starts, so the next page change compares against this
			// page.
			currIndex = arg0;
			// Fill-after keeps the line drawn at its end position, because the animation moves
			// only the drawing and not the layout.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view that registers this activity as its click listener.
		if (v == userOrdersBackBt) {
			finish();
		}
	}
}
