/*
 * Lists the valid tickets stored in the local database, grouped by cinema name in an expandable
 * list. Tapping a ticket shows its confirmation id as a CODE_128 barcode, and the title button
 * deletes every stored ticket after a confirmation dialog. initListView reloads from
 * DatabaseService and rebuilds three lists indexed by group position: cinema names, the tickets of
 * each cinema, and one cinema info object per group. It hands them to
 * AppTicketExpandableListAdapter, whose refresh callback calls initListView again after a single
 * delete there. The "flag" extra changes back behaviour when it equals "WelcomeActivity".
 */
package org.obnotra.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.TicketObject;
import org.obnotra.order.CommonRefreshInterface;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.util.BarcodeCreater;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ExpandableListActivityEx;

/**
 * Shows the stored ticket confirmation ids grouped by cinema.
 */
public class AppTicketActivity extends ExpandableListActivityEx implements
		View.OnClickListener,ExpandableListView.OnChildClickListener {
	/**
	 * Database singleton used for both the ticket query and the deletes.
	 */
	DatabaseService instance;
	private Button backButton, deleteAllButton;
	private TextView userConfirmationIdTitleTv;
	//delete the info of the ticket
	private TicketObject ticketDeleteObject = null;
	/**
	 * Group expanded and scrolled to after each rebuild; the code shown never changes it from 0,
	 * so that is the first group.
	 */
	private int expendPosition = 0;
	//The list is the database records from ticket.
	private List<TicketObject> lisTicket = null;
	//The list ticketObject is list without the confirmationId.
	private List<TicketObject> cinemaObjectList = new ArrayList<TicketObject>();
	/**
	 * Group names, in first-seen order; index i here matches index i in cinemaConfirList and
	 * cinemaObjectList.
	 */
	private List<String> cinemaList = new ArrayList<String>();
	/**
	 * One ticket list per cinema, in the same order as cinemaList.
	 */
	private List<List<TicketObject>> cinemaConfirList = new ArrayList<List<TicketObject>>();
	/**
	 * Read after the list is built; it only affects the back button and back key handling.
	 */
	private String flag = null;
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		
		setContentView(R.layout.app_ticket);
		instance = DatabaseService.getInstance(getApplicationContext());
		initComponents();
		initListView();
		flag = getIntent().getStringExtra("flag");
	} 

	private void initListView() {
		lisTicket = instance.searchValidTicket();
		// With no tickets the adapter is still replaced with empty groups, so rows vanish after
		// the last ticket is deleted.
		if (lisTicket == null || lisTicket.isEmpty()) {
			//init the controller
			cinemaList = new ArrayList<String>();
			cinemaConfirList = new ArrayList<List<TicketObject>>();
			//show the layout of the cinema
			AppTicketExpandableListAdapter adapter = new AppTicketExpandableListAdapter(
					this, cinemaList, cinemaConfirList, cinemaObjectList);
			adapter.setRefresh(new CommonRefreshInterface() {
				@Override
				public void refresh() {
					initListView();
				}
			});
			setListAdapter(adapter);
			CommonMethod.showToast(getApplicationContext(), "无取票号！", "short");
		} else {
			//init the controller
			cinemaList = new ArrayList<String>();
			cinemaConfirList = new ArrayList<List<TicketObject>>();
			cinemaObjectList = new ArrayList<TicketObject>();
			//get the value from the sqlist
			initCinemaConfirData();
		}
	}
	
	/**
	 * Order matters: initCinemaData must fill cinemaList before initCinemaConfirData loops over
	 * it.
	 */
	private void initCinemaConfirData() {
		//get the cinemaName from sqlist.
		initCinemaData(lisTicket);
		//get the confirmationId from sqlist.
		initCinemaConfirData(lisTicket);
		
		final ExpandableListView listView = this.getExpandableListView();
		if (cinemaList != null && cinemaConfirList != null) {
			//show the layout of the cinema
			AppTicketExpandableListAdapter adapter = new AppTicketExpandableListAdapter(
					this, cinemaList, cinemaConfirList, cinemaObjectList);
			adapter.setRefresh(new CommonRefreshInterface() {
				@Override
				public void refresh() {
					initListView();
				}
			});
			setListAdapter(adapter);
			
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					for (int i = 0; i < cinemaList.size(); i++) {// 在展开某个一级条目时，关闭其它一级条目。
						if (groupPosition != i) {
							listView.collapseGroup(i);
						}
					}
				}
			});
			// Only reached with at least one ticket, so group 0 exists when it is expanded.
			listView.expandGroup(expendPosition);
			// 设置被选中的group置于顶端
			listView.setSelection(expendPosition);
		} else {
			CommonMethod.showToast(getApplicationContext(), "数据分组出错", "short");
		}
	}

	/**
	 * Removes duplicate cinema names while keeping first-seen order; the first ticket of each name
	 * supplies that group's id, link id and name. For tickets at cinemas A, B, A this gives
	 * cinemaList [A, B] and two cinema objects. Both branches do the same work; the else branch
	 * only handles the empty list.
	 */
	private void initCinemaData(List<TicketObject> lisTicket) {
		for (int i = 0; i < lisTicket.size(); i++) {
			TicketObject temp = new TicketObject();
			//if CinameList is not empty,
			if (cinemaList.isEmpty() == false) {
				//if CinameList not contains the value of the sqlist,
				if (cinemaList.contains(lisTicket.get(i).getCinemaName()) == false) {
					cinemaList.add(lisTicket.get(i).getCinemaName());
					//list ticketObject is list without confirmationId
					temp.setCinemaId(lisTicket.get(i).getCinemaId());
					temp.setCinemaLinkid(lisTicket.get(i).getCinemaLinkid());
					temp.setCinemaName(lisTicket.get(i).getCinemaName());
					cinemaObjectList.add(temp);
				}
			} else {
				cinemaList.add(lisTicket.get(i).getCinemaName());
				temp.setCinemaId(lisTicket.get(i).getCinemaId());
				temp.setCinemaLinkid(lisTicket.get(i).getCinemaLinkid());
				temp.setCinemaName(lisTicket.get(i).getCinemaName());
				cinemaObjectList.add(temp);
			}
		}
	}

	/**
	 * For each group name it collects the matching tickets in database order; for A, B, A this
	 * gives [[t0, t2], [t1]]. It scans every ticket once per group.
	 */
	private void initCinemaConfirData(List<TicketObject> lisTicket) {
		//get confirmation from then sqlist
		for (int i = 0; i < cinemaList.size(); i++) {
			List<TicketObject> listConfir = new ArrayList<TicketObject>();
			for (int j = 0; j < lisTicket.size(); j++) {
				//if lisTicket temp.get(j) equal to cinemalist.get(i)
				if (lisTicket.get(j).getCinemaName().equals(cinemaList.get(i))) {
					//add the value to the listconfirmation.
					listConfir.add(lisTicket.get(j));
				}
			}
			//add the value to the cinemaconfirm list 
			cinemaConfirList.add(listConfir);
		}
	}
	
	/**
	 * Reuses the shared title layout; its submit button is relabelled to act as delete-all.
	 */
	private void initComponents() {
		userConfirmationIdTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		userConfirmationIdTitleTv.setText(getApplicationContext().getResources().getString(R.string.confirmationTitle));
		
		backButton = (Button) findViewById(R.id.title_lay_style3_backBt);
		backButton.setOnClickListener(this);
		deleteAllButton = (Button) findViewById(R.id.title_lay_style3_submitBt);
		deleteAllButton.setText("删除全部");
		deleteAllButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A null flag closes the screen, "WelcomeActivity" goes to the double-click exit handler,
		// and any other flag value does nothing.
		if (v == backButton) {
			if(flag==null){
				finish();
			}else{
				if(flag.equals("WelcomeActivity")){
					CommonMethod.doubleClickExitSystem(this);
				}
			}
			
		}
		if(v==deleteAllButton){
			deleteDialogShow("all","确定要全部删除取票号？");
		}
	}

	/**
	 * Empties the "ticket" table, then reloads, which takes the empty branch of initListView.
	 */
	private void deleteAllAction(){
		instance.deleteTableAllData("ticket");
		CommonMethod.showToast(getApplicationContext(), "删除成功","short");
		initListView();
	}
	
	/**
	 * Works only once onChildClick has remembered a ticket; deletes by that ticket's confirmation
	 * id and reloads.
	 */
	private void deleteSingleAction(){
		if(ticketDeleteObject!=null){
			instance.deleteConfirmationIdById(ticketDeleteObject.getConfirmationId());
			CommonMethod.showToast(getApplicationContext(), "删除成功!", "long");
			initListView();
		}
	}
	
	/**
	 * Keeps the tapped ticket for deletion and shows its barcode; returning false leaves the click
	 * unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition,long id) {
		//click shows the barcode, and remembers the ticket for deletion.
		ticketDeleteObject = cinemaConfirList.get(groupPosition).get(childPosition);
		
		// The barcode is built from the confirmation id, with 100 and 60 passed as size arguments,
		// in CODE_128 format.
		CommonMethod.showDialogForBarCode(
				this, 
				R.layout.bar_code_dialog_layout, 
				BarcodeCreater.creatBarcode(getApplicationContext(), cinemaConfirList.get(groupPosition).get(childPosition).getConfirmationId(), 100, 60, false, BarcodeFormat.CODE_128),
				"条形码");
		return false;
	}
	
	/**
	 * type picks the action after confirmation; the dialog is dismissed before the delete and
	 * reload run.
	 */
	private void deleteDialogShow(final String type,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(type.equals("single")){
					deleteSingleAction();
				}
				if(type.equals("all")){
					deleteAllAction();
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
	
	@Override
	public void onBackPressed() {
		// Same rule as the back button, except that any other flag value falls back to the default
		// back action.
		if(flag!=null&&flag.equals("WelcomeActivity")){
			CommonMethod.doubleClickExitSystem(this);
		}else{
			super.onBackPressed();
		}
	}
}
