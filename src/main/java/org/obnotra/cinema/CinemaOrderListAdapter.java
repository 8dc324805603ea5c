/*
 * Turns the cinema list into rows showing each name and its distance from the user's session
 * location. Each row is built once per position, cached in rowViews and returned from then on. As
 * a result a row's distance text reflects the location at the time the row was first shown, and
 * convertView is not reused.
 */
package org.obnotra.cinema;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.LocationObject;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.MapDistance;

/**
 * 影院选择ListView的适配器
 */
public class CinemaOrderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Row cache keyed by list position; it lives as long as the adapter, and a fresh adapter
	 * starts empty.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	private List<Cinema> listData;

	public CinemaOrderListAdapter(Activity argActivity, List<Cinema> listCinema) {
		mInflater = LayoutInflater.from(argActivity);
		listData = listCinema;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = rowViews.get(position);
		if (rowView == null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowView = mInflater.inflate(R.layout.cinema_list_item, null);
			rowView.setLayoutParams(lp);
			// Odd positions get one background and even positions the other, e.g. position 3 has
			// bit 0 set and gets cinema_item_bg1.
			if ((position & 1) != 0) {
				rowView.setBackgroundResource(R.drawable.cinema_item_bg1);
			} else {
				rowView.setBackgroundResource(R.drawable.cinema_item_bg2);
			}
			ViewHolder holder = new ViewHolder();
			holder.cinemaName = (TextView) rowView.findViewById(R.id.cinemaListItemOne);
			holder.cinemaDistance = (TextView) rowView.findViewById(R.id.cinemaListItemTwo);

			String distance = getCinemaDistance(position);
			holder.cinemaDistance.setText(distance);
			holder.cinemaName.setText(listData.get(position).getName());

			rowViews.put(position, rowView);
		}

		return rowView;
	}

	private String getCinemaDistance(int position) {
		// Empty text is returned when the user location or either cinema coordinate is missing.
		String distanceStr = "";
		LocationObject location = SessionManager.getUserLocation();
		if (location != null && location.getLocationLat() != null && location.getLocationLon() != null &&
				listData.get(position).getLatitude() != null && listData.get(position).getLongitude() != null) {

			double distance = MapDistance.getDistance(location.getLocationLat(),
					location.getLocationLon(), listData.get(position).getLatitude(), listData.get(position)
							.getLongitude());
			// Divided by 1000 before being labeled km, e.g. a distance of 2500 becomes 2.5 before
			// formatting.
			distance = distance / 1000.00;
			distanceStr = CommonMethod.formateFloatData((float) distance) + "km";
		}
		return distanceStr;
	}

	/**
	 * 列表对象
	 */
	static class ViewHolder {

		TextView cinemaName;
		TextView cinemaDistance;

	}

}
