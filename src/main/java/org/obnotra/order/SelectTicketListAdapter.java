/*
 * Backs a list of tickets where each row shows the ticket's name with ￥ and its formatted price,
 * and the selected count followed by 张. getView builds each row once, keyed by its position in
 * rowViews, and returns that cached view on every later call. As a result, convertView is never
 * reused and changes to a Ticket made after its row was built do not appear in that row.
 */
package org.obnotra.order;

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

import org.obnotra.generic.R;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Ticket;
import org.obnotra.util.CommonMethod;

/**
 * 自定义适配器类 继承BaseAdapter
 */
public class SelectTicketListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so getCount and getItem follow any additions or removals made to the
	 * caller's list.
	 */
	private List<Ticket> listTicket;
	/**
	 * Row views by list position; entries are never removed, so a row keeps the text its Ticket
	 * had when the row was first shown.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();

	public SelectTicketListAdapter(Activity activity, List<Ticket> ticktList, MemberCardInfo selectedCardInfo) {
		mInflater = LayoutInflater.from(activity);
		listTicket = ticktList;
	}

	public int getCount() {
		return listTicket.size();
	}

	public Object getItem(int position) {
		return listTicket.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so it identifies a ticket only while the list order stays
		// unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The cache lookup takes the place of convertView recycling: a position seen before gets
		// back exactly the view built for it.
		View rowView = rowViews.get(position);

		if (rowView == null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			rowView = mInflater.inflate(R.layout.select_ticket_item, null);
			rowView.setLayoutParams(lp);
			ViewHolder holder = new ViewHolder();

			// Odd positions (1, 3, ...) get the first striped background and even positions (0, 2,
			// ...) get the second.
			if ((position & 1) != 0)// 单
				rowView.setBackgroundResource(R.drawable.cinema_item_bg1);
			else
				// 双
				rowView.setBackgroundResource(R.drawable.cinema_item_bg2);

			holder.ticketTypeName = (TextView)rowView.findViewById(R.id.selectTicketItemOne);
			holder.ticketTypeNum = (TextView)rowView.findViewById(R.id.selectTicketItemTwo);
			Ticket tempTicket = listTicket.get(position);

			// The price is converted to a number through stringChangeNum and then formatted by
			// formateFloatData before it is shown after the ￥ sign.
			String displayResult = CommonMethod.formateFloatData(CommonMethod.stringChangeNum(tempTicket.getPrice()).floatValue());

			holder.ticketTypeName.setText(tempTicket.getName() + "￥" + displayResult);
			holder.ticketTypeNum.setText(tempTicket.getSelectNum() + "张");
			rowViews.put(position, rowView);
		}

		return rowView;
	}

	static class ViewHolder {
		TextView ticketTypeName;
		TextView ticketTypeNum;
	}
}
