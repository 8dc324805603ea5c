/*
 * Gallery adapter that shows each string of numList in a square TextView. The position last passed
 * to notifyDataSetChanged(int) is drawn larger and in orange, and every other position in dark
 * grey.
 */
package org.obnotra.pos;

import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * 数量选择Gallery的适配器，选中的数字放大并高亮
 */
@SuppressWarnings("deprecation")
public class NumberAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> numList;
	/**
	 * Defaults to 0, so the first item is highlighted until notifyDataSetChanged(int) is called.
	 */
	private int selectedPosition;

	public NumberAdapter(Activity activity, List<String> numList) {
		this.activity = activity;
		this.numList = numList;
	}

	public int getCount() {
		return numList.size();
	}

	public Object getItem(int position) {
		return numList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a TextView, which is what this method always
		// returns.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		// 40 dp converted to pixels, e.g. 80 px at density 2.0; each cell is that size in both
		// directions.
		int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
		tv.setLayoutParams(new Gallery.LayoutParams(size, size));
		tv.setGravity(Gravity.CENTER);
		tv.setText(numList.get(position));
		boolean selected = position == selectedPosition;
		// setTextSize with one argument uses sp units, so the selected item is 22 sp and the
		// others 16 sp.
		tv.setTextSize(selected ? 22 : 16);
		tv.setTextColor(selected ? Color.rgb(0xE6, 0x6C, 0x00) : Color.DKGRAY);
		return tv;
	}

	/** 记下选中项并刷新显示 */
	public void notifyDataSetChanged(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
}
