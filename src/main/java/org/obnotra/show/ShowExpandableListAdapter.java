/*
 * Supplies the rows of the screening list. Groups are shows, and children are the price sections
 * at the same index in a parallel list of section lists. Both lists are shared with the caller,
 * not copied here. Every row is inflated afresh, and text for shows whose time fails
 * CommonMethod.checkDateTime is greyed. A group row shows its price directly when the show has one
 * section, and an image instead when it has several.
 */
package org.obnotra.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.util.CommonMethod;

public class ShowExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private List<Show> showList = null;
	/**
	 * Index i must match showList index i. getChild and getChildrenCount read it directly.
	 */
	private List<List<Section>> showSctionList = null;
	
	/**
	 * 构造方法 
	 * @param context
	 * @param shows
	 * @param sectionList
	 */
	public ShowExpandableListAdapter(Context context, List<Show> shows, List<List<Section>> sectionList)
	{
		mContext = context;
		showList = shows;
		showSctionList = sectionList;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return showSctionList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		String sectionName = showSctionList.get(groupPosition).get(childPosition).getSectionName();
		String sectionPrice = showSctionList.get(groupPosition).get(childPosition).getStandard();
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// convertView is not reused, so each call builds a new row view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.section_list_item, null);
		view.setLayoutParams(lp);
		
		TextView sectionNameText = (TextView)view.findViewById(R.id.selectSectionItemOne);
		sectionNameText.setText(sectionName);
		TextView sectionPriceText = (TextView)view.findViewById(R.id.selectSectionItemTwo);
		sectionPriceText.setText("￥" + sectionPrice);
		String showTimeStr = CommonMethod.getShowDateTime(showList.get(groupPosition));
		// The group's show time decides greying for all its children, so every section of a past
		// show is grey.
		if(CommonMethod.checkDateTime(showTimeStr) == false)
		{
			sectionNameText.setTextColor(mContext.getResources().getColor(R.color.midgray));
			sectionPriceText.setTextColor(mContext.getResources().getColor(R.color.midgray));
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return showSctionList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return showList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return showList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		String showTime = CommonMethod.getTimeFormate(showList.get(groupPosition).getTime());

		String showHallname = showList.get(groupPosition).getHallName();
		String showLanguage = showList.get(groupPosition).getFilm().getLanguage();
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.show_choose_list_item, null);
		view.setLayoutParams(lp);	
		// Odd positions get bg1 and even positions get bg2. For example, position 3 gives 3 & 1 =
		// 1, so bg1.
		if(((groupPosition) & 1) != 0){
			view.setBackgroundResource(R.drawable.show_item_bg1);
		}else{
			view.setBackgroundResource(R.drawable.show_item_bg2);
		}
		
		String showTimeStr = CommonMethod.getShowDateTime(showList.get(groupPosition));
		TextView showTimeText = (TextView)view.findViewById(R.id.showTime);
		showTimeText.setText(showTime);

		if(CommonMethod.checkDateTime(showTimeStr) == false)
		{
			showTimeText.setTextColor(mContext.getResources().getColor(R.color.midgray));
		}

		TextView showHallText = (TextView)view.findViewById(R.id.showHall);
		showHallText.setText(showHallname);
		TextView showLanguageText = (TextView)view.findViewById(R.id.showLanguage);
		showLanguageText.setText(showLanguage);

		TextView showMoneyText = (TextView)view.findViewById(R.id.showMoney);
		
		ImageView showImage = (ImageView)view.findViewById(R.id.showImage);
		
		// This reads sections from the Show's own price, not from showSctionList. The two should
		// hold the same lists for the row to agree with its children.
		if(showList.get(groupPosition).getPrice().getListSection().size() == 1)
		{
			// The single section's standard price is shown prefixed with the yuan sign, as in the
			// child rows.
			String showMoney = ((Section) showList.get(groupPosition).getPrice().getListSection().get(0)).getStandard();
			showMoneyText.setText("￥" + showMoney);
			showMoneyText.setVisibility(View.VISIBLE);
			showImage.setVisibility(View.GONE);
		}else
		{
			showMoneyText.setVisibility(View.GONE);
			showImage.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// This reports non-empty even when showList has no shows.
		return false;
	}

	/**
	 * Expansion state needs no adapter bookkeeping. The activity handles onGroupExpand itself.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

}
