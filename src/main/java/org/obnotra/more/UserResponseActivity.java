/*
 * Feedback screen with a title bar, a back button, a submit button and a text box. Submitting
 * checks that the trimmed text is non-empty and answers with a toast.
 */
package org.obnotra.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ActivityEx;

/**
 * 用户反馈
 * */
public class UserResponseActivity extends ActivityEx implements View.OnClickListener{
	
	private TextView userResponseTitleTv;
	private Button backBt;
	private Button userResponseSubmit;
	private EditText userResponseText;
	
	/**
	 * initView must run after setContentView, because findViewById only finds views once the
	 * layout is inflated.
	 */
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.user_response); 
		initView();
	}
	
	private void initView(){
		userResponseTitleTv = (TextView)this.findViewById(R.id.title_lay_style3_title);
		userResponseTitleTv.setText(getApplicationContext().getResources().getString(R.string.user_response));
	
		backBt = (Button)this.findViewById(R.id.title_lay_style3_backBt);
		backBt.setOnClickListener(this);
		userResponseSubmit = (Button)this.findViewById(R.id.title_lay_style3_submitBt);
		userResponseSubmit.setOnClickListener(this);
		userResponseText = (EditText)this.findViewById(R.id.userResponseText);
		
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the buttons stored in initView.
		if( v == backBt ){
			finish();
		}
		
		if(v == userResponseSubmit){
			sendResponse();
			
		}
		
	}
	
	private void sendResponse(){
		// Trimming makes whitespace-only input count as empty, which gives the "please enter"
		// toast.
		String result = userResponseText.getEditableText().toString().trim();
		if(result == null || "".equals(result)){
			CommonMethod.showToast(getApplicationContext(), "请输入您的建议,谢谢！", "long");
		}else{
			CommonMethod.showToast(getApplicationContext(), "谢谢您的建议！", "long");
			// The box is cleared only after non-empty input, so empty attempts keep whatever the
			// user typed.
			userResponseText.setText("");
		}
	}

}
