/*
 * Pairs the pages of a ScrollLayout with dot images by index. Each dot's tag holds its page
 * number, and clicking a dot pages there. When ScrollLayout reports a page change, the disabled
 * black dot moves to the new page.
 */
package org.obnotra.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

/**
 * 用户引导: pages of pictures in a ScrollLayout with one dot per page; the current page's dot is
 * disabled. A dot pages to its picture, and "start now" leaves the guide.
 */
public class GuideActivity extends ActivityEx implements OnViewChangeListener, View.OnClickListener {

	private ScrollLayout scrollLayout;
	private ImageView[] dots;
	private int currentItem;
	private Button startNow;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.guide);

		scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		scrollLayout.setOnViewChangeListener(this);
		startNow = (Button) findViewById(R.id.startNow);
		startNow.setOnClickListener(this);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.llayout);
		// There is one dot per page, so the dot layout needs at least as many ImageView children
		// as the ScrollLayout has pages, and there must be at least one page for dots[0].
		dots = new ImageView[scrollLayout.getChildCount()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setImageResource(R.drawable.guide_dot_white);
			dots[i].setTag(i);
			dots[i].setOnClickListener(this);
		}
		currentItem = 0;
		dots[0].setEnabled(false);
		dots[0].setImageResource(R.drawable.guide_dot_black);
	}

	@Override
	public void onClick(View v) {
		if (v == startNow) {
			finish();
		} else {
			scrollLayout.snapToScreen((Integer) v.getTag());
		}
	}

	@Override
	public void OnViewChange(int view) {
		// Ignores indexes outside the dots and any report of the current page, which is what a
		// swipe that springs back to the same page sends.
		if (view < 0 || view >= dots.length || view == currentItem) {
			return;
		}
		dots[currentItem].setEnabled(true);
		dots[currentItem].setImageResource(R.drawable.guide_dot_white);
		dots[view].setEnabled(false);
		dots[view].setImageResource(R.drawable.guide_dot_black);
		currentItem = view;
	}
}
