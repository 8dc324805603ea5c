/*
 * Lets the user attach one voucher code to each selected ticket through barcode scans. Ticket
 * types arrive in the launching intent: filterEmptyAndRebuilder drops types with no selected
 * tickets and pads each voucher list with empty strings, and each remaining type becomes an
 * expanded group with one child row per selected ticket. A cursor (groupPos, childPos) marks the
 * row the next scan fills. handleDecode writes the code there, advances the cursor, scrolls and
 * rebuilds the adapter, and clicking a row moves the cursor. Submitting checks that the number of
 * non-empty codes equals the number of tickets before the payment screen opens.
 */
package org.obnotra.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.obnotra.barcode.CameraManager;
import org.obnotra.barcode.CaptureActivityHandler;
import org.obnotra.barcode.ViewfinderView;
import org.obnotra.generic.R;
import org.obnotra.object.BookingType;
import org.obnotra.object.OrderObject;
import org.obnotra.object.OrderShow;
import org.obnotra.object.Ticket;
import org.obnotra.object.TicketList;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.extend.ExpandableListActivityEx;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 输入兑换券activity 继承父结构拥有handler属性，也属于移动客户端的一个视图
 */
@SuppressLint("HandlerLeak")
public class SelectVoucherActivity extends ExpandableListActivityEx implements View.OnClickListener, SurfaceHolder.Callback, ExpandableListView.OnChildClickListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("OrderTicketNewActivity");

	/**
	 * Created in initCamera once the camera driver opens, and cleared in onPause after
	 * quitSynchronously, so code that reads it must allow for null.
	 */
	private CaptureActivityHandler handler;// 捕捉消息
	private ViewfinderView viewfinderView;// 扫描界面
	/**
	 * Tells onResumeEx whether the preview surface already exists, so it either starts the camera
	 * at once or waits for surfaceCreated.
	 */
	private boolean hasSurface;// surface是否已创建
	private Vector<BarcodeFormat> decodeFormats;// 解码的格式
	private String characterSet;// 字符编码
	private TextView countdown_tips;
	private MediaPlayer mediaPlayer;

	/**
	 * Set in onResumeEx: false when the ringer is not in normal mode, which also keeps
	 * initBeepSound from creating the player.
	 */
	private boolean playBeep;// 是否可以发出扫描的声音

	private boolean vibrate;// 是否震动
	private static final float BEEP_VOLUME = 0.10f; // 音量
	private static final long VIBRATE_DURATION = 200L; // 震动时长

	private SurfaceView surfaceView;
	private Button selectTicketBackBt;// 返回按钮
	private Button selectTicketSubmitBt;// 提交按钮
	private ScrollView selectTicketContentLay;
	private TextView selectTicket_money;
	private TextView selectTicketTitleTv;// 标题
	private Button openOrClose;

	// 接收的参数
	private OrderShow orderShow = null;
	private OrderObject orderObject = null;
	private TicketList selectedTicket = null;
	private BookingType bookingType = null;

	private FrameLayout fl = null;
	/**
	 * True while the scanner frame is shown; the openOrClose button flips it through closeCamera
	 * and openCamera.
	 */
	private boolean openStatus = true;

	public boolean getCameraStatus() {
		return openStatus;
	}

	public void restartCamera() {
		handler.restartPreviewAndDecode();
	}

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.select_voucher);
		// 初始化 CameraManager
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView)this.findViewById(R.id.viewfinder_view);

		// 修改控件大小

		fl = (FrameLayout)this.findViewById(R.id.scanLayout);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fl.getLayoutParams();
		// The scan frame takes half the screen height minus 100 px, and two thirds of the width;
		// on a 1080x1920 screen that gives 720 by 860 px.
		lp.height = (height / 2) - 100;

		lp.width = width * 2 / 3;
		fl.setLayoutParams(lp);

		hasSurface = false;
		// Order matters here: preInitComponent looks up the views, getParentParam loads orderShow
		// and the tickets, and only then can InitComponent and InitAdapter use them.
		preInitComponent();
		getParentParam();
		InitComponent();
		InitAdapter();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The frame's bounds are read once the window gains focus, when the frame has been laid
		// out, and are then handed to the viewfinder for drawing.
		viewfinderView.setParentRect(new Rect(fl.getLeft(), fl.getTop(), fl.getRight(), fl.getBottom()));
	}

	@SuppressWarnings("unchecked")
	private void getParentParam() {
		Intent intent = this.getIntent();
		selectedTicket = (TicketList)intent.getSerializableExtra("ticketList");
		orderObject = (OrderObject)intent.getSerializableExtra("orderObject");
		orderShow = (OrderShow)intent.getSerializableExtra("orderShow");
		bookingType = (BookingType)intent.getSerializableExtra("bookingType");

		// Filtering runs before counting, so groupCount and childCount match the groups the
		// adapter shows; types with counts 2, 0 and 1 become groupCount 2 and childCount {2, 1}.
		filterEmptyAndRebuilder();

		groupCount = selectedTicket.getTicketList().size();
		childCount = new int[groupCount];
		for (int i = 0; i < selectedTicket.getTicketList().size(); i++) {
			childCount[i] = selectedTicket.getTicketList().get(i).getSelectNum();
		}
	}

	private void filterEmptyAndRebuilder() {
		if (selectedTicket != null) {
			for (int i = 0; i < selectedTicket.getTicketList().size(); i++) {
				// Types with no selected ticket are dropped, so every remaining group has at least
				// one child row.
				if (selectedTicket.getTicketList().get(i).getSelectNum() < 1) {
					selectedTicket.getTicketList().remove(i);
					i--;// 往前一位，防止下一个漏扫
				} else {
					// A missing voucher list becomes selectNum empty strings, one per ticket, so
					// each child row, and the cursor used in handleDecode, has a slot to set.
					if (selectedTicket.getTicketList().get(i).getVoucherNumber() == null) {
						List<String> tmp = new ArrayList<String>();
						for (int k = 0; k < selectedTicket.getTicketList().get(i).getSelectNum(); k++) {
							tmp.add("");
						}
						selectedTicket.getTicketList().get(i).setVoucherNumber(tmp);
					} else {
						// An existing list keeps its codes; only null entries among the first
						// selectNum slots become empty strings, which checkNum counts as unfilled.
						List<String> tmp = selectedTicket.getTicketList().get(i).getVoucherNumber();
						for (int k = 0; k < selectedTicket.getTicketList().get(i).getSelectNum(); k++) {
							if (tmp.get(k) == null) {
								tmp.set(k, "");
							}
						}

					}

				}
			}
		}

	}

	private void preInitComponent() {
		selectTicket_money = (TextView)findViewById(R.id.orderConfirmation_money);
		selectTicketTitleTv = (TextView)findViewById(R.id.title_lay_style3_title);
		countdown_tips = (TextView)findViewById(R.id.countDownTextView);

		selectTicketBackBt = (Button)findViewById(R.id.title_lay_style3_backBt);
		selectTicketBackBt.setOnClickListener(this);
		selectTicketSubmitBt = (Button)findViewById(R.id.title_lay_style3_submitBt);
		selectTicketSubmitBt.setOnClickListener(this);

		openOrClose = (Button)findViewById(R.id.openOrClose);
		openOrClose.setOnClickListener(this);

		selectTicketContentLay = (ScrollView)findViewById(R.id.selectTicketContentLay);
		selectTicketContentLay.setScrollbarFadingEnabled(true);
	}

	private void InitComponent() {
		selectTicket_money.setText("总计:￥" + orderShow.getTotalMoney());
		selectTicketTitleTv.setText(getResources().getString(R.string.voucherScan));
	}

	/**
	 * Cursor for the next scanned code: the group index into the filtered ticket list and the
	 * child index within that type's voucher list. handleDecode and onChildClick move it, and the
	 * adapter highlights the row it points to.
	 */
	private int childPos = 0;
	private int groupPos = 0;
	private int groupCount = 0;
	/**
	 * Per-group child counts captured in getParentParam; handleDecode uses them to decide when the
	 * cursor moves to the next group, and SrollTo uses them to measure earlier groups.
	 */
	private int[] childCount = new int[0];

	/**
	 * The row last clicked, whose background onChildClick clears when another row is chosen; it is
	 * reset whenever InitAdapter replaces the adapter.
	 */
	private View preView = null;

	/** 列表加载更新 */
	@SuppressWarnings("unchecked")
	public void InitAdapter() {
		preView = null;
		// Each rebuild re-runs the filter, which also pads any lists, and then sets a new adapter
		// highlighting the cursor row, instead of updating the old adapter.
		filterEmptyAndRebuilder();
		if (selectedTicket != null) {
			SelectVoucherListAdapter adapter = new SelectVoucherListAdapter(this, this.selectedTicket);
			adapter.setLight(groupPos, childPos);
			setListAdapter(adapter);
		} else {
			selectedTicket = new TicketList();
			SelectVoucherListAdapter adapter = new SelectVoucherListAdapter(this, this.selectedTicket);
			adapter.setLight(groupPos, childPos);
			setListAdapter(adapter);
		}

		// Every group is expanded so all child rows exist, and the list is then sized to its full
		// content height, matching the offsets SrollTo computes for selectTicketContentLay.
		for (int i = 0; i < selectedTicket.getTicketList().size(); i++) {
			this.getExpandableListView().expandGroup(i);
		}
		setListViewHeight(this.getExpandableListView());
	}

	/**
	 * 计算ExpandableListView的高度。
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ExpandableListView listView) {

		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		// Returns without changes while no adapter has been set.
		if (adapter == null) {
			return;
		}
		int groupCount = adapter.getGroupCount();

		float totalHeight = 0;

		// Each group row and child row is measured with unspecified specs, then dividers are
		// added: one per child in each group, plus one between each pair of groups. For example, 2
		// groups of 60 px, 3 children of 80 px and a 2 px divider give 120 + 240 + 6 + 2 = 368 px.
		for (int i = 0; i < groupCount; i++) {
			View groupItem = adapter.getGroupView(i, false, null, listView);

			if (groupItem != null) {
				groupItem.measure(0, 0);
				totalHeight += groupItem.getMeasuredHeight();// getMeasuredHeight得到的是像素值
			}
			int childCount = adapter.getChildrenCount(i);

			for (int j = 0; j < childCount; j++) {
				View listItem = adapter.getChildView(i, j, false, null, listView);

				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			// 加上分割线的高度
			if (childCount > 0) {
				totalHeight += listView.getDividerHeight() * childCount;
			}
		}

		// 加上分割线的高度
		if (groupCount > 0) {
			totalHeight += listView.getDividerHeight() * (groupCount - 1);
		}

		LOGGER.debug("the height of expandableListView is :{}", totalHeight);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The float sum is truncated to whole pixels.
		params.height = (int)totalHeight;

		listView.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The three checks are independent; each compares against a single button.
		if (v == selectTicketSubmitBt) {// 提交按钮
			gotoOrderPay();
		}
		if (v == selectTicketBackBt) {
			finish();
		}
		if (v == openOrClose) {
			// 切换扫描框的显示状态
			if (openStatus) {
				closeCamera();
			} else {
				openCamera();
			}
		}
	}

	/**
	 * 打开相机
	 * */
	public void openCamera() {
		openStatus = true;
		startCamera();
		SrollTo(groupPos, childPos);
		InitAdapter();

		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when an input method is active and some view holds focus,
		// because that focused view supplies the window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			// 收起软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭相机
	 * */
	public void closeCamera() {
		openStatus = false;
		stopCamera();
		SrollTo(groupPos, childPos);
		InitAdapter();
	}

	private void stopCamera() {
		// Only the preview stops; the driver stays open until onPause or surfaceDestroyed closes
		// it.
		CameraManager.get().stopPreview();
		if (handler != null) {
			handler.setState(CaptureActivityHandler.State.SUCCESS);
		}
		openOrClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.scanner_barcode2x));
		fl.setVisibility(View.GONE);
	}

	private void startCamera() {
		// initCamera reopens the driver, and creates the handler if onPause cleared it, before the
		// preview starts again; decoding restarts only when a handler exists.
		initCamera(surfaceView.getHolder());
		CameraManager.get().startPreview();
		if (handler != null) {
			handler.setState(CaptureActivityHandler.State.SUCCESS);
			handler.restartPreviewAndDecode();
		}
		openOrClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.scanner_barcode_unable2x));
		fl.setVisibility(View.VISIBLE);
	}

	private boolean checkNum() {
		// Counts the selected tickets and the non-empty voucher codes across all types, and lets
		// submission go on only when the two are equal. For example, counts 2 and 1 with codes
		// {"A", ""} and {"B"} give 3 tickets against 2 codes, so the too-few message appears.
		int scanedNum = 0;
		int ticketNum = 0;
		int count = selectedTicket.getTicketList().size();
		List<Ticket> list = selectedTicket.getTicketList();
		for (int i = 0; i < count; i++) {
			if (list.get(i).getSelectNum() != null) {
				ticketNum += list.get(i).getSelectNum();
			}
			if (list.get(i).getVoucherNumber() != null) {
				for (int k = 0; k < list.get(i).getVoucherNumber().size(); k++) {
					if (list.get(i).getVoucherNumber().get(k) != null) {
						if (!"".equals(list.get(i).getVoucherNumber().get(k))) {
							scanedNum++;
						}
					}
				}
			}
		}
		if (ticketNum > scanedNum) {
			CommonMethod.showToast(this, "您选择的票数和输入的劵号数不一致！", "long");
			return false;
		} else if (ticketNum == scanedNum) {
			return true;
		} else {
			CommonMethod.showToast(this, "您输入的劵号数过多！", "long");
			return false;
		}
	}

	private void gotoOrderPay() {
		// The same order objects are passed on with the filled ticket list under the key
		// selectedTicket; this screen stays open, and only its countdown label is cleared.
		if (checkNum()) {
			Intent intent = new Intent();
			intent.putExtra("orderObject", orderObject);
			intent.putExtra("orderShow", orderShow);
			intent.putExtra("bookingType", bookingType);
			intent.putExtra("selectedTicket", this.selectedTicket);
			intent.setClass(this, OrderPayNewActivity.class);
			startActivity(intent);

			countdown_tips.setText("");
		}

	}

	/**
	 * 接收到消息，进行处理.
	 * 
	 * @param result
	 *            扫描到的结果
	 * @param barcode
	 *            缩略图
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// The beep and vibration come before any check, so they happen even for an empty or
		// duplicate code.
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		if (!resultString.equals("")) {
			// unLockHandler restarts decoding on the main thread after 2000 ms for every non-empty
			// result, including one rejected as a duplicate below.
			waitSeconds(2000);

			// 检查是否重复
			for (int i = 0; i < selectedTicket.getTicketList().size(); i++) {
				for (int k = 0; k < selectedTicket.getTicketList().get(i).getVoucherNumber().size(); k++) {
					if (resultString == null) {
						return;
					}
					if (resultString.equals(selectedTicket.getTicketList().get(i).getVoucherNumber().get(k))) {
						CommonMethod.showToast(this, "该劵号已输入过！", "short");
						return;
					}
				}
			}
			if (selectedTicket.getTicketList().get(groupPos).getVoucherNumber() == null) {
				selectedTicket.getTicketList().get(groupPos).setVoucherNumber(new ArrayList<String>());
			}
			// set needs the slot to exist already; filterEmptyAndRebuilder pads each list to
			// selectNum entries.
			selectedTicket.getTicketList().get(groupPos).getVoucherNumber().set(childPos, resultString);

			// With childCount {2, 1} the cursor goes (0,0) to (0,1) to (1,0) to (0,0). After the
			// last slot of the last group it wraps to the first slot, and a later scan overwrites
			// the code stored there.
			childPos++;
			if (childPos >= childCount[groupPos]) {
				if (groupPos >= groupCount) {
					childPos--;
				} else {
					childPos = 0;
					groupPos++;
					if (groupPos >= groupCount) {
						groupPos = 0;// 全部扫完从第一位开始补录
					}
				}
			}
			SrollTo(groupPos, childPos);
			InitAdapter();
		} else {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the main thread, so its messages run there; decoding is restarted only if the
	 * capture handler still exists when the message arrives.
	 */
	private Handler unLockHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (handler != null) {
				handler.restartPreviewAndDecode();
			}

		}
	};

	private void waitSeconds(final long time) {
		// A separate thread does the sleeping, so the main thread is not blocked during the wait.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				unLockHandler.sendMessage(new Message());

			}
		}.start();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// The driver is given the frame's current size in pixels; if opening fails, the method
			// returns without creating a handler.
			CameraManager.get().openDriver(surfaceHolder, new Point(fl.getRight() - fl.getLeft(), fl.getBottom() - fl.getTop()));// 修改框大小
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			// Created only once per resume cycle; onPause sets it to null, so the next initCamera
			// builds a new one.
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera; further callbacks while hasSurface is true are
		// ignored.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		CameraManager.get().closeDriver();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// Creates one player per resume when beeps are allowed. If preparing fails, the player is
		// released and left null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// The descriptor is closed in finally, whether or not preparing succeeded.
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	protected void onResumeEx() {
		super.onResumeEx();
		// Attaches the shared countdown, when one exists, to this screen's label.
		if (MyCountDownTimer.globalTimer != null) {
			MyCountDownTimer.globalTimer.setMyCountDownTimer(this, countdown_tips);
		}

		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
		this.surfaceView = surfaceView;
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在;
			// surfaceCreated()不会调用,因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback,等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off for this resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The capture handler is stopped before the driver closes, and set to null so the next
			// resume creates a fresh one.
			handler.quitSynchronously();
			handler = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		CameraManager.get().closeDriver();
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each beep, so the next start plays from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Before any row has been clicked, the adapter's highlight sits on the current cursor slot
		// (groupPos, childPos), and that row's background is cleared when another slot is chosen.
		if (preView == null) {
			if (groupPosition == this.groupPos && childPosition == this.childPos) {

			} else {
				ExpandableListView listView = this.getExpandableListView();
				// The cursor's group and child become a flat list position, then an on-screen
				// child found by subtracting the first visible position; the result is null when
				// that row is scrolled out of view.
				int flatPos = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(this.groupPos, this.childPos));
				View litView = listView.getChildAt(flatPos - listView.getFirstVisiblePosition());
				if (litView != null) {
					litView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}
		}
		// The clicked row becomes the cursor, so the next scan fills it; returning false leaves
		// the click unconsumed by this listener.
		this.childPos = childPosition;
		this.groupPos = groupPosition;
		v.setBackgroundColor(getResources().getColor(R.color.white));
		if (preView != null && preView != v) {
			preView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		preView = v;
		LOGGER.debug("you click the child:{}, group:{}", childPosition, groupPosition);
		return false;
	}

	/**
	 * Sums the measured heights of every earlier group with its child rows and dividers, plus the
	 * earlier children of the target group, then smooth-scrolls selectTicketContentLay to that
	 * offset. Target (1,1), with one 60 px header, 2 children of 80 px and a 2 px divider, gives
	 * 60 + 160 + 4 + 80 = 304 px; the header of group 1 itself is not included.
	 */
	private void SrollTo(int groupPos, int childPos) {
		ExpandableListView listView = this.getExpandableListView();
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();

		if (adapter == null) {
			return;
		}

		float totalHeight = 0;

		int i = 0;
		for (i = 0; i < groupPos; i++) {
			View groupItem = adapter.getGroupView(i, false, null, listView);

			if (groupItem != null) {
				groupItem.measure(0, 0);
				totalHeight += groupItem.getMeasuredHeight();// getMeasuredHeight得到的是像素值
			}
			int childCount = adapter.getChildrenCount(i);

			for (int j = 0; j < this.childCount[i]; j++) {
				View listItem = adapter.getChildView(i, j, false, null, listView);

				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			// 加上分割线的高度
			if (childCount > 0) {
				totalHeight += listView.getDividerHeight() * childCount;
			}
		}

		// 加上分割线的高度
		if (groupPos > 0) {
			totalHeight += listView.getDividerHeight() * (groupPos - 1);
		}

		if (childPos > 0) {
			for (int j = 0; j < childPos; j++) {
				View listItem = adapter.getChildView(groupPos, j, false, null, listView);

				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
		}

		int x = 0;
		int y = (int)totalHeight;
		selectTicketContentLay.smoothScrollTo(x, y);

	}

	@Override
	protected String[] obtainInterestActions() {
		// Returns the three Config.Action values this screen registers interest in with its base
		// class.
		String actions[] = new String[] { Config.Action.RETURN_TO_MAIN_ACTION, Config.Action.EXIT_PROGRAM_ACTION, Config.Action.RETURN_TO_SEAT_ACTION };
		return actions;
	}
}
