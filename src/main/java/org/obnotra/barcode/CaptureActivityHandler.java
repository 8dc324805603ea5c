/*
 * Drives the voucher scan from the UI thread. The constructor starts a decode thread with its own
 * Looper, starts the preview and requests the first frame for it. A frame that fails to decode
 * asks for the next one, and a decoded result goes to SelectVoucherActivity.handleDecode.
 * Autofocus repeats while the state is PREVIEW. CameraManager must be initialised and its driver
 * opened before construction, and quitSynchronously ends both loops.
 */
package org.obnotra.barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import org.obnotra.generic.R;
import org.obnotra.order.SelectVoucherActivity;

/**
 * 扫描流程的消息处理：预览帧交给解码线程，解码结果交回界面
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW means frames are being decoded, SUCCESS means a result was delivered and scanning
	 * waits for a restart, and DONE means shut down.
	 */
	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final SelectVoucherActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(SelectVoucherActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(hints);
		decodeThread.start();
		// The state starts at SUCCESS because restartPreviewAndDecode acts only from that state,
		// so this call begins the first scan.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// The autofocus loop ends by itself once the state leaves PREVIEW, because no new
			// focus request is made after that.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// A failed frame at once requests another one-shot frame, so decoding goes frame by
			// frame until one succeeds.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * 上一次扫描完成后重新开始取帧、解码和对焦
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

	/**
	 * 停止预览并等解码线程结束，之后不再有消息发回界面
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms for the decode looper to stop, then drops any results it
			// already posted so none reaches the activity.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * 解码线程：把YUV预览帧交给zxing解码
	 */
	private final class DecodeThread extends Thread {
		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;

		DecodeThread(Map<DecodeHintType, Object> hints) {
			reader.setHints(hints);
		}

		/**
		 * Blocks until run has created the handler on the decode thread, so a caller never gets it
		 * before that thread's Looper exists. Returns null if the wait is interrupted.
		 */
		synchronized Handler getHandler() {
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			synchronized (this) {
				// The handler is created after Looper.prepare so it is bound to this thread's
				// looper, and notifyAll wakes any getHandler caller that is waiting.
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == R.id.decode) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == R.id.quit) {
							Looper.myLooper().quit();
						}
					}
				};
				notifyAll();
			}
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			Result result = null;
			try {
				// The whole frame is the luminance source, with no crop to the scan area. reset in
				// finally clears the reader's state before the next frame.
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			} catch (ReaderException e) {
				// 本帧没有可识别的条码
			} catch (RuntimeException e) {
				// 帧数据不完整
			} finally {
				reader.reset();
			}
			if (result != null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result).sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
