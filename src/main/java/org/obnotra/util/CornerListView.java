/*
 * Picks the press highlight by where the touched row sits, so rounded list ends stay rounded when
 * pressed; the choice is made on touch-down and the touch then flows on as usual.
 */
package org.obnotra.util;

import org.obnotra.generic.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 圆角列表：按下的行按其位置(首行、末行、中间行、唯一一行)使用不同的圆角选中背景
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				// With five rows, last is 4: row 0 gets the top drawable, row 4 the bottom one and
				// rows 1 to 3 the square one; a touch off any row keeps the old selector.
				if (last == 0) {
					setSelector(R.drawable.list_corner_round);
				} else if (position == 0) {
					setSelector(R.drawable.list_corner_round_top);
				} else if (position == last) {
					setSelector(R.drawable.list_corner_round_bottom);
				} else {
					setSelector(R.drawable.list_corner_shape);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
