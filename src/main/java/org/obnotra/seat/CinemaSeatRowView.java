/*
 * Draws column numbers across the top of a seat map. initColView's counterpart, initRowView,
 * stores the column count, gap, column width and left offset, then queues a redraw. onDraw writes
 * the plain numbers 1 through showSize, one per column.
 */
package org.obnotra.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import org.obnotra.object.Point;

public class CinemaSeatRowView extends View{
	private final Point startPoint = new Point(0, 0);
	private int GAP = 5;
	private int showWidth;
	private int showSize = 0;
	public CinemaSeatRowView(Context context) {
		super(context);
	}

	public CinemaSeatRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CinemaSeatRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initRowView(int showNum, int showGap, int picWith, double startX)
	{
		showSize = showNum;
		showWidth = picWith;
		GAP = showGap;
		startPoint.x = startX;
		
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Unlike the side labels, this loop includes showSize itself.
		for (int i = 1; i <= showSize; i++)
		{
			// Each label starts a third of a column into its slot. With startX 0, width 30 and gap
			// 5, column 1 is at 35 + 10 = 45.
			int px = (int) (startPoint.x + (showWidth + GAP) * i) + showWidth/3;
			int py = (int) startPoint.y;
			drawRowNum(canvas, px, py, i);
		}
	}

	/**
	 * 画列数
	 */
	private void drawRowNum(Canvas canvas, int px, int py, int i){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE); 
		paint.setTextSize(15);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text baseline is fixed at y 15, so py is not used. The label is the column index
		// itself.
		canvas.drawText(i + "", px, 15, paint);
	}
}
