/*
 * Holds one process-wide camera for the voucher scanner. init creates the single instance,
 * openDriver opens the camera and picks a preview size, startPreview and stopPreview keep the
 * previewing flag, and the two request methods hand their results to a Handler as messages. Calls
 * must come in the order init, openDriver, startPreview. With no open camera or no running
 * preview, the request methods do nothing, and closeDriver stops the preview before it releases
 * the camera.
 */
package org.obnotra.barcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理：打开、预览、取一帧画面和对焦，供扫描兑换券使用
 */
public final class CameraManager {

	/** 对焦完成后再次对焦的间隔 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context keeps the singleton from holding an activity, and any later
			// init call keeps the first instance.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开摄像头并把预览显示到surface上，预览尺寸取最接近扫描框的一个
	 */
	public void openDriver(SurfaceHolder holder, Point frameSize) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera on " + context.getPackageName());
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes(), frameSize);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Picks the size whose pixel area is closest to the frame's, and the first size wins a tie.
	 * For a 600x400 frame (240000), 640x480 (307200, diff 67200) beats 320x240 (76800, diff
	 * 163200). A null list gives null, which leaves the default preview size.
	 */
	private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, Point frameSize) {
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// Widened to long so the product of two large sides cannot overflow int.
				long diff = Math.abs((long) s.width * s.height - (long) frameSize.x * frameSize.y);
				if (diff < bestDiff) {
					best = s;
					bestDiff = diff;
				}
			}
		}
		return best;
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so no frame is delivered after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览画面，以 message(what, 宽, 高, YUV数据) 发给handler
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					Camera.Size size = c.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 对焦，完成后隔一段时间给handler发what，以便持续对焦
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera c) {
						handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL);
					}
				});
			} catch (RuntimeException e) {
				// 定焦摄像头不支持对焦
			}
		}
	}
}
