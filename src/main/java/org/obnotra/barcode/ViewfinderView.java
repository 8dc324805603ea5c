/*
 * Draws over the preview a centred frame three quarters the size of the scan area, or of the view
 * when that area is unknown. It dims everything around the frame and marks it with a middle line
 * and a border. setParentRect and drawViewfinder only trigger a redraw.
 */
package org.obnotra.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框上的取景层：框外半透明遮罩，框边和中间的扫描线
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00CC00;
	private static final int LASER_COLOR = 0xFFFF0000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect parentRect;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 外框（扫描区域布局）的位置，只在布局完成后才有效
	 */
	public void setParentRect(Rect rect) {
		parentRect = rect;
		invalidate();
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 扫描框取外框大小的四分之三，居中
		int frameW = (parentRect != null && parentRect.width() > 0 ? Math.min(parentRect.width(), width) : width) * 3 / 4;
		int frameH = (parentRect != null && parentRect.height() > 0 ? Math.min(parentRect.height(), height) : height) * 3 / 4;
		Rect frame = new Rect((width - frameW) / 2, (height - frameH) / 2, (width + frameW) / 2, (height + frameH) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four mask rectangles cover the areas above, left of, right of and below the frame
		// without overlapping, so the dimming stays even.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(LASER_COLOR);
		int middle = frame.centerY();
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}
