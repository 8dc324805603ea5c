/*
 * Static help screen that loads the order help layout, titles it from string resources and
 * finishes when the back button in its title bar is tapped.
 */
package org.obnotra.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

public class OrderHelpActivity extends ActivityEx implements View.OnClickListener{

	private Button orderHelpBackBt;
	private TextView orderHelpTitleTv;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		
		setContentView(R.layout.order_help);
		
		this.initView();
	}

	/**
	 * Must run after setContentView, since both views are looked up in that layout.
	 */
	private void initView(){
		orderHelpBackBt = (Button)findViewById(R.id.title_lay_style2_backBt);
		orderHelpBackBt.setOnClickListener(this);
		
		orderHelpTitleTv = (TextView)findViewById(R.id.title_lay_style2_title);
		orderHelpTitleTv.setText(getApplicationContext().getResources().getString(R.string.order_help));
	}
	
	@Override
	public void onClick(View v) {
		
		if ( v == orderHelpBackBt ){
			finish();
		}
		
	}
	
}
