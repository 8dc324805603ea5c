/*
 * Feeds an expandable list from two parallel lists: group i shows the title cinemaList[i], and its
 * children are the orders in cinemaOrderList[i]. Child rows show each order's film name and show
 * date. Group rows show the title in a full-width row fixed at 70 pixels high. Both kinds of row
 * reuse the recycled view the list passes in, when there is one. Ids are plain positions, and
 * hasStableIds reports that they are not stable.
 */
package org.obnotra.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.UserOrder;

public class OrderExpandableListAdapter extends BaseExpandableListAdapter{
	
	private Activity mContext = null;
	private List<String> cinemaList = null;
	private	List<List<UserOrder>> cinemaOrderList = null;
	
	/**
	 * Keeps the caller's list references rather than copies. The two lists must line up index by
	 * index, and cinemaOrderList needs at least as many entries as cinemaList, or getChildrenCount
	 * and getChildView throw IndexOutOfBoundsException for the extra groups.
	 */
	public OrderExpandableListAdapter(Activity context, List<String> cinemaList, List<List<UserOrder>> cinemaOrderList) {
		this.mContext = context;
		this.cinemaList = cinemaList;
		this.cinemaOrderList = cinemaOrderList;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return cinemaOrderList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The id is only the child's index within its group, so children of different groups share
		// ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		boolean createChild = (convertView == null);
		ViewGroup childView;
		// A non-null convertView is assumed to be a ViewGroup inflated from the same item layout,
		// since the TextViews are looked up by id in it.
		if (createChild) {
			childView = ( ViewGroup ) mContext.getLayoutInflater().inflate(R.layout.user_film_orders_item, null);
		} else {
			childView = (ViewGroup) convertView;
		}
		
		UserOrder userOrder = cinemaOrderList.get(groupPosition).get(childPosition);
		TextView fileName = (TextView) childView.findViewById( R.id.orderItemTitle );
		fileName.setText(userOrder.getFilmName());
		TextView showDate = (TextView) childView.findViewById( R.id.orderItemShowDate );
		showDate.setText(userOrder.getShowDate());
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return cinemaOrderList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return cinemaList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return cinemaList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		// AbsListView.LayoutParams takes pixels, so the group row height is 70 px whatever the
		// screen density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 70);
		ViewGroup groupView;
		if (convertView == null) {
			groupView = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.expandablelist_group, null);
			
		} else {
			groupView = (ViewGroup) convertView;
		}
		TextView content = (TextView) groupView.findViewById( R.id.expandableListGroupContent );
		// The title is rebound every call, because a recycled row may still show another group's
		// text.
		content.setText(cinemaList.get(groupPosition));
		groupView.setLayoutParams(lp);
		return groupView;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

}
