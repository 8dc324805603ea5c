/*
 * List-based variant of the more menu, where each row is a label paired with the activity class it
 * opens, kept in operationslist. onCreateEx fills that list in display order and only then calls
 * initOperationsView. That method turns the labels into adapter rows and installs a click handler
 * that looks rows up by position in the same list. The update row has no class and instead runs
 * the background version check.
 */
package org.obnotra.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.PhoneVersions;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;

public class MoreOperationActivity extends ActivityEx{

	
	private TextView moreOperationTitle;
	
	/**
	 * Row order here equals ListView position, so the click handler can index this list directly;
	 * entries are only appended in onCreateEx.
	 */
	private final List<Pair<String,Class<?>>> operationslist = new ArrayList<Pair<String,Class<?>>>();
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		
		setContentView(R.layout.more_operation);
		
		this.moreOperationTitle = (TextView)findViewById(R.id.title_lay_style1_title);
		this.moreOperationTitle.setText(getApplicationContext().getResources().getString(R.string.more));
		
		addOperateItem("取票入口",AppTicketActivity.class);
		// Null target, because this row is handled by its label in the click handler, which
		// compares against this exact text.
		addOperateItem("软件升级",null);
		addOperateItem("切换城市",SelectCityActivity.class);
		addOperateItem("购票帮助",OrderHelpActivity.class);
		addOperateItem("用户引导",GuideActivity.class);
		addOperateItem("版本信息",AppVersionActivity.class);
		
		initOperationsView();
	}

	/**
	 * 初始化操作列表
	 */
	private void initOperationsView() {
		ListView operationsList = (ListView)findViewById(R.id.moreOperationListView);;
		
		// One map per row under the key moreOperationItemTitle, which the adapter binds to the
		// item's title view.
		ArrayList<HashMap<String, String>> nameslist = new ArrayList<HashMap<String,String>>();
		String name;
		for( Pair<String,Class<?>> operate : operationslist){
			
			name = operate.first;
			
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("moreOperationItemTitle", name);
			nameslist.add(map);
			
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, nameslist,
				R.layout.more_operation_list_item, new String[]{"moreOperationItemTitle"}, 
				new int[]{R.id.moreOperationItemTitle});
		
		operationsList.setAdapter(adapter);
		
		operationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The update row is recognised by its label, so renaming it in onCreateEx must be
				// matched here.
				if("软件升级".equals(operationslist.get(position).first)) {
					actionForUpdate();
				} else if("社区账号管理".equals(operationslist.get(position).first)) {
					
					Drawable tempDrawable = getResources().getDrawable(R.drawable.app_icon_generic);
					
					CommonMethod.saveImageToSDCard(tempDrawable);
					
					jumpActiviy(operationslist.get(position).second);
					
				} else {
					// Rows without a target class do nothing on click.
					if(operationslist.get(position).second !=  null){
						jumpActiviy(operationslist.get(position).second);
					}
				}
				
			}
			
		});
		
	}
	
	//空项的更新操作
	private void actionForUpdate() {
		// Same version check as in the hub screen: a progress message shows while fetching. Then
		// result code "0" leads to UpdateGlobal.checkVersion, and any other code leads to a long
		// toast with the message.
		new AsyncProgressiveTask<Void, PhoneVersions>(this) {

			@Override
			protected PhoneVersions doInBackground(Void... params)
					throws Exception {
				publishProgress("正在检测 . . .");
				return UpdateGlobal.getPhoneVersion();
			}

			@Override
			protected void onPostExecute(PhoneVersions result) {
				dismissProgressDialog();
				if (!result.getResult().equals("0")) {
					CommonMethod
							.showToast(MoreOperationActivity.this.getApplicationContext(), "暂无版本信息！"
									+ result.getMessage(), "long");
				} else {
					UpdateGlobal.checkVersion(MoreOperationActivity.this, result);
				}
			}

		}.execute();
	}

	private void addOperateItem(String argName,Class<?> argActivity){
		
		Pair<String,Class<?>> operate= new Pair<String,Class<?>>(argName, argActivity);
		operationslist.add(operate);
		
	}
	
	/**
	 * Starts the given activity class with an explicit intent and no extras.
	 */
	private void jumpActiviy(Class<?> argActivity){
		
		Intent recordIntent = new Intent();
		recordIntent.setClass(this, argActivity);
		startActivity(recordIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and goes to the double-tap exit helper.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected String[] obtainInterestActions() {
		String[] actions = { Config.Action.EXIT_PROGRAM_ACTION };
		return actions;
	}

	/**
	 * 【右上角按钮】
	 * 退出　重新登录
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No need to call super.onCreateOptionsMenu(menu),
		// because we don't want default options menu.
		CommonMethod.createLogoutExitOptionsMenu(menu);
		// This indicates that we have finished the creation of options menu.
		return true;
	}	
}
