/*
 * Adapter for the ticket screen: groups are cinema names and children are the tickets of each
 * cinema. Both come from three lists supplied by the owning activity, which must share group
 * indices. Each call inflates a new row view. A group row's info icon opens CinemaDetailActivity
 * with that group's cinema object. A child row shows film name, confirmation id and show time, and
 * its delete icon asks for confirmation, deletes by confirmation id through DatabaseService, then
 * calls the refresh callback so the owner rebuilds the lists.
 */
package org.obnotra.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.obnotra.cinema.CinemaDetailActivity;
import org.obnotra.generic.R;
import org.obnotra.object.TicketObject;
import org.obnotra.order.CommonRefreshInterface;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.util.CommonMethod;

/**
 * Reads the lists by position on every call, so the owner replaces them with a new adapter rather
 * than editing them in place.
 */
public class AppTicketExpandableListAdapter extends BaseExpandableListAdapter {
	private Activity mContext = null;
	/**
	 * The three lists are stored as given; cinemaObjectList.get(i) must describe the cinema named
	 * at cinemaList.get(i).
	 */
	private List<String> cinemaList = null;
	private List<List<TicketObject>> cinemaConfirList = null;
	private List<TicketObject> cinemaObjectList = null;
	DatabaseService instance;
	/**
	 * Must be set through setRefresh before a delete is confirmed; the activity sets it right
	 * after constructing the adapter.
	 */
	private CommonRefreshInterface refresh;

	public AppTicketExpandableListAdapter(Activity context,
			List<String> argCinemaList,
			List<List<TicketObject>> argCinemaConfirList,
			List<TicketObject> argCinemaObjectList) {
		mContext = context;
		cinemaList = argCinemaList;
		cinemaConfirList = argCinemaConfirList;
		cinemaObjectList = argCinemaObjectList;
		instance = DatabaseService.getInstance(mContext);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cinemaConfirList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which agrees with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// The three strings are captured as finals so the delete listener keeps this row's
		// confirmation id.
		final String confirmationId = cinemaConfirList.get(groupPosition).get(childPosition).getConfirmationId();
		final String showTime = cinemaConfirList.get(groupPosition).get(childPosition).getShowTime();
		final String filmName = cinemaConfirList.get(groupPosition).get(childPosition).getFilmName();
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Inflated with a null parent, so the layout params are set explicitly on the next line.
		ViewGroup childView = (ViewGroup) mContext.getLayoutInflater().inflate(
				R.layout.app_ticket_childlayout, null);
		childView.setLayoutParams(lp);
		TextView filmNameText = (TextView) childView.findViewById(R.id.confirmChildItemZero);
		filmNameText.setText(filmName);
		TextView confirmIdText = (TextView) childView.findViewById(R.id.confirmChildItemOne);
		confirmIdText.setText(confirmationId);
		TextView showTimeText = (TextView) childView.findViewById(R.id.confirmChildItemTwo);
		showTimeText.setText(showTime);
		
		ImageView deleteIV = (ImageView) childView.findViewById(R.id.confirmChildItemThree);
		// The delete icon handles its own click, separately from the activity's child click that
		// shows the barcode.
		deleteIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialogShow(confirmationId,"single","确定要删除该取票号？");
			}
		});
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return cinemaConfirList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cinemaList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return cinemaList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		//set the model
		String name = cinemaList.get(groupPosition);
		//set the view
		ViewGroup groupView = (ViewGroup) mContext.getLayoutInflater().inflate(
				R.layout.app_ticket_parentlayout, null);
		groupView.setLayoutParams(lp);
		
		TextView nameText = (TextView) groupView.findViewById(R.id.confirm_parentItemOne);
		ImageView cinemaInfo = (ImageView) groupView.findViewById(R.id.confirm_parentItemTwo);

		cinemaInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The group's cinema object is sent as a Serializable extra; it relies on
				// cinemaObjectList following the order of cinemaList.
				intent.putExtra("ticketCinemaObject",(Serializable) cinemaObjectList.get(groupPosition));
				intent.setClass(mContext, CinemaDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		nameText.setText(name);
		return groupView;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, even when there are zero groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the activity's onChildClick to receive taps.
		return true;
	}
	
	/**
	 * Only the "single" type has an action here; the dialog is dismissed before the delete runs.
	 */
	private void deleteDialogShow(final String confirmationId,final String type,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(type.equals("single")){
					deleteSingleAction(confirmationId);
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void deleteSingleAction(final String confirmationId){
		// An empty id skips everything: no delete, no toast and no refresh.
		if(confirmationId.equals("")==false){
			instance.deleteConfirmationIdById(confirmationId);
			CommonMethod.showToast(mContext, "删除成功!", "long");
			//delete success refresh the view
			refresh.refresh();
		}
	}
	
	/**
	 * Called by the owner to rebuild its lists after a delete made here.
	 */
	public void setRefresh(CommonRefreshInterface refresh){
		this.refresh = refresh;
	}
}
