/*
 * Draws the row labels down the side of a seat map. The host calls initColView with the row count,
 * gap, row height and top offset, which stores the layout and queues a redraw. onDraw then places
 * one label per row. Each label text is looked up in the seat list of the hall section held
 * statically by CinemaSeatViewNew. Rows with no matching seat are left blank.
 */
package org.obnotra.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.obnotra.object.Point;
import org.obnotra.object.Seat;

public class CinemaSeatColView extends View{
	private final Point startPoint = new Point(0, 0);
	private int GAP = 5;
	private int showHeight;
	private int showSize = 0;

	public CinemaSeatColView(Context context) {
		super(context);
	}

	public CinemaSeatColView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CinemaSeatColView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initColView(int showNum, int showGap, int picHeight, double startY)
	{
		// showNum is treated as one more than the number of labelled rows, because onDraw stops
		// before index showNum.
		showSize = showNum;
		showHeight = picHeight;
		GAP = showGap;
		startPoint.y = startY;
		
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Row indices run from 1 to showSize - 1. Each baseline is centred in its row: with startY
		// 0, height 30 and gap 5, row 2 sits at 0 + 35*2 + 15 = 85.
		for (int i = 1; i < showSize; i++)
		{
			int px = (int) startPoint.x;
			int py = (int) (startPoint.y + (showHeight + GAP) * i + showHeight / 2);	
			drawRowNum(canvas, px, py, i);
		}
	}
	
	/**
	 * 画行数
	 */
	private void drawRowNum(Canvas canvas, int px, int py, int i){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE); 
		paint.setTextSize(15);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String showStr = getRowShowString(i);
		if(!showStr.equals("")){
			// Labels are drawn at a fixed x of 5, so the px argument does not affect placement.
			canvas.drawText(showStr, 5, py, paint);
		}
	}
	
	/**
	 * 按行号查找该行的行标识，找不到时返回空串
	 */
	private String getRowShowString(int n){
		// The result stays empty when there is no selected section or no seat has row number n.
		// drawRowNum then draws nothing for that row.
		String resultStr = "";
		if(CinemaSeatViewNew.selectHallSection != null){
			List<Seat> tempListSeat = CinemaSeatViewNew.selectHallSection.getListSeat();
			for(int j = 0;j < tempListSeat.size();j++){
				Seat tempSeatObject = tempListSeat.get(j);
				int temRowNum = tempSeatObject.getRowNum();
				// The first seat in list order with this row number supplies the row id.
				if(temRowNum == n){
					resultStr = tempSeatObject.getRowId();
					break;
				}
			}
		}
		return resultStr;
	}

}
