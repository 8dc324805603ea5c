/*
 * Shows an about screen with a title, the update date from AppConfig and the installed version
 * name, and closes when its back button is tapped. onCreateEx sets the layout before calling
 * initView, because initView looks up each view by id in that layout.
 */
package org.obnotra.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.obnotra.AppConfig;
import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

public class AppVersionActivity extends ActivityEx implements View.OnClickListener{

	
	private Button aboutUsBackBt;
	private TextView aboutUsTitleTv;
	private TextView appVersion,appUpdateTime;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		
		setContentView(R.layout.app_version);
		
		this.initView();
		
	}

	private void initView(){
		
		aboutUsBackBt = (Button)findViewById(R.id.title_lay_style2_backBt);
		aboutUsBackBt.setOnClickListener(this);
		
		aboutUsTitleTv = (TextView)findViewById(R.id.title_lay_style2_title);
		aboutUsTitleTv.setText(getApplicationContext().getResources().getString(R.string.about_us));
		
		appVersion = (TextView)findViewById(R.id.app_version);
		appUpdateTime = (TextView)findViewById(R.id.app_update_time);
		appUpdateTime.setText("更新日期：" + AppConfig.AppUpdateTime); 
		
		try {
			// Reads versionName of this app's own package; if the lookup throws, the trace is
			// printed and the version view keeps whatever text the layout gives it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			appVersion.setText("软件版本：v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		if ( v == aboutUsBackBt ){
			finish();
		}
	}

}
