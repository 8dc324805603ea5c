package org.obnotra.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts down the payment window. The static countdownTimeLeft keeps the remaining time across
 * timers and screens, so a new screen can continue from it.
 */
public class MyCountDownTimer extends CountDownTimer {
	private static final Logger LOGGER = LoggerFactory.getLogger("MyCountDownTimer");
	
	private TextView textView;
	private Activity activity;
	
	public static final long TIME_LIMITED_TO_PAY_ORDER = 13 * 60 * 1000; //13min
	public static final long TIME_LIMITED_INTERVAL = 1 * 1000; // 1s
	public static long countdownTimeLeft;
	/**
	 * Shared countdown of the remaining operation time.
	 */
	public static MyCountDownTimer globalTimer;
	
	/**
	 * Init MyCountDown timer with predefined default settings and start it.
	 */
	public static void initMyCountDownTimer(){
		LOGGER.debug("Init and start globalTimer!");
		globalTimer = new MyCountDownTimer(TIME_LIMITED_TO_PAY_ORDER, TIME_LIMITED_INTERVAL);
		globalTimer.start();
	}
	
	/**
	 * Bind the countdown to the given activity and text view.
	 * @param activity, param textView
	 */
	public void setMyCountDownTimer(Activity activity, TextView textView) {
		// Redraws the text at once with the last ticked time instead of waiting for the next tick.
		// globalTimer must already be set, or this throws.
		this.textView = textView;
		this.activity = activity;
		//update textView UI
		globalTimer.onTick(countdownTimeLeft);
	}

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()}
	 *            until the countdown is done and {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public MyCountDownTimer(Activity activity, TextView textView, long millisInFuture, long countDownInterval ){
		this(millisInFuture, countDownInterval);
		// This runs after super. A timer built later with the three-argument constructor then
		// starts from zero unless a tick happens in between.
		countdownTimeLeft = 0L;
		this.textView = textView;
		this.activity = activity;
	}
	
	public MyCountDownTimer(Activity activity, TextView textView, long countDownInterval ){
		// Continues from the remaining time the last tick recorded, not from a fixed length.
		this(countdownTimeLeft, countDownInterval);
		this.textView = textView;
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		
		CommonMethod.showNoticeDialog(activity, "已超过支付时限，请重新选座位", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LOGGER.debug("globalTimer cancel for not success at "+ activity.getLocalClassName().toString());
				CommonMethod.turnToSeatActivity(activity);
			}
		});
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String localTime = formatDuring(millisUntilFinished);
		
		// The timer from initMyCountDownTimer has no view until it is bound, so a tick must cope
		// with having none.
		if(textView != null){
			textView.setText("操作剩余时间：" + localTime);
		}			
		
		countdownTimeLeft = millisUntilFinished;
	}

	public String getTimeString(long millSec) {
		Date date = new Date(millSec);
		return date.getHours()+":"+date.getMinutes()+":"+ date.getSeconds();
	}

	public static String formatDuring(long millSec) {
		// Hours are dropped. 3725000 ms (1 h 2 min 5 s) gives "2分5秒", and the 13-minute limit of
		// 780000 ms gives "13分0秒".
		long minutes = (millSec % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (millSec % (1000 * 60)) / 1000;
		return minutes + "分" + seconds + "秒";
	}
}
