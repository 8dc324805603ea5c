/*
 * A ListView with pull-to-refresh: a header row is kept hidden by a negative top padding, and
 * touch moves drive a four-state machine that reveals it, turns its arrow and finally calls the
 * listener. Pulling is only active once setonRefreshListener has been called, and the owner must
 * call onRefreshComplete to hide the header again.
 */
package org.obnotra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.obnotra.generic.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的列表。头部占列表第0行，数据从第1行开始。
 */
public class ListViewEx extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下移距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured header height; a top padding of minus this hides the header, and a pull of this
	 * size arms the refresh.
	 */
	private int headContentHeight;
	private int state = DONE;
	/** 本次触摸是否已记下起点 */
	private boolean isRecored;
	/**
	 * Touch Y where the pull started, valid while isRecored is true.
	 */
	private int startY;
	/** 是否由“松开刷新”退回“下拉刷新” */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	public ListViewEx(Context context) {
		super(context);
		init(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured without limits to learn its natural
		// height before it is hidden.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headContentHeight = headView.getMeasuredHeight();
		// false keeps the header row from being selectable.
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// Fill-after keeps the arrow turned at the end of the rotation until clearAnimation is
		// called.
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		setLastUpdated();
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is only taken when the list is scrolled to its top; a pull that
				// starts lower is recorded on a later move once row 0 comes into view.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					// Releasing while armed starts the refresh; the header stays shown until
					// onRefreshComplete.
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example with a 60 px header: a 150 px drag gives pull 50, still
					// PULL_TO_REFRESH with top padding -10; a 200 px drag gives 66, switches to
					// RELEASE_TO_REFRESH and pads by 6.
					int pull = (tempY - startY) / RATIO;
					// The back-off test comes first, so dropping below the header height while
					// armed returns to pulling and plays the reverse arrow turn.
					if (state == RELEASE_TO_REFRESH && pull < headContentHeight) {
						state = PULL_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (state == PULL_TO_REFRESH && pull >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (state == PULL_TO_REFRESH && pull <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == DONE && pull > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
						// Keeps row 0 in view while its padding grows.
						setSelection(0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Only the back-off path from RELEASE_TO_REFRESH turns the arrow back; a fresh pull
			// shows it unturned.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			// Hides the header again and resets the arrow, at start, on a cancelled pull and after
			// onRefreshComplete.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	private void setLastUpdated() {
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** 设置刷新监听，设置后才能下拉刷新 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		setLastUpdated();
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
