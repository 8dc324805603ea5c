/*
 * Lets the user edit the share text, shows a live count against the 140-character limit, and hands
 * a valid text to a WeiboPostTask that posts through SinaWeiboManager on a background thread.
 * Tapping the count badge offers to clear the text. onTextChanged keeps the send button's enabled
 * state in step with the length, and sendMessage checks the text again before posting.
 */
package org.obnotra.weibo.sina;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.obnotra.AppConfig;
import org.obnotra.generic.R;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.WeiboPostTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compose screen of Sina Weibo, twin of TencentWeiboPlayActivity: posts the text from
 * "shareMessage", with the share image when it is checked, through SinaWeiboManager.
 */
public class SinaWeiboPlayActivity extends ActivityEx implements View.OnClickListener, TextWatcher {

	private static final Logger LOGGER = LoggerFactory.getLogger("SinaWeiboPlayActivity");

	/**
	 * Counted in Java chars by both onTextChanged and sendMessage, so the two checks agree.
	 */
	private static final int SINA_WEIBO_MAX_LENGTH = 140;

	private Button sinaPlaySend;
	private Button sinaPlayBack;
	private EditText sinaPlayMsg;
	private View limitLay;
	private TextView limitText;
	private ImageView sinaPlayShareImage;
	private CheckBox isIncludeImage;

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.sina_weibo_play);

		sinaPlaySend = (Button) findViewById(R.id.title_lay_style3_submitBt);
		sinaPlaySend.setText("发送");
		sinaPlaySend.setOnClickListener(this);
		sinaPlayBack = (Button) findViewById(R.id.title_lay_style3_backBt);
		sinaPlayBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title_lay_style3_title)).setText(getResources().getString(R.string.sina_weibo_play));

		sinaPlayMsg = (EditText) findViewById(R.id.etEdit);
		// A missing extra passes null, which the EditText shows as an empty text.
		sinaPlayMsg.setText(getIntent().getStringExtra("shareMessage"));
		// Added only after the preset text, because the watcher reads limitText, which is not
		// found until further down.
		sinaPlayMsg.addTextChangedListener(this);

		sinaPlayShareImage = (ImageView) findViewById(R.id.sina_weibo_play_shareImage);
		CommonMethod.initShareImageView(sinaPlayShareImage);
		isIncludeImage = (CheckBox) findViewById(R.id.isIncludeImage);

		limitLay = findViewById(R.id.ll_text_limit_unit);
		limitLay.setOnClickListener(this);
		limitText = (TextView) findViewById(R.id.tv_text_limit);
		// Called once by hand after limitText exists, so the count and send state match the preset
		// text; the arguments are unused.
		onTextChanged(null, 0, 0, 0);
	}

	@Override
	public void onClick(View view) {
		if (view == sinaPlaySend) {
			sendMessage();
		} else if (view == sinaPlayBack) {
			finish();
		} else if (view == limitLay) {
			// Clearing after the yes button fires onTextChanged, which resets the count to 140 and
			// enables send.
			new AlertDialog.Builder(this).setTitle(R.string.attention).setMessage(R.string.delete_all)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sinaPlayMsg.setText("");
						}
					}).setNegativeButton(R.string.no, null).create().show();
		}
	}

	private void sendMessage() {
		String message = sinaPlayMsg.getText().toString();
		// An empty text still leaves send enabled (0 is within the limit), so it is refused here;
		// the length check repeats the watcher's rule.
		if ("".equals(message)) {
			CommonMethod.showToast(getApplicationContext(), "分享内容不能为空！", "long");
		} else if (message.length() > SINA_WEIBO_MAX_LENGTH) {
			CommonMethod.showToast(getApplicationContext(), "分享字数不能超过140！", "long");
		} else {
			// Worked out on the UI thread before the task starts; all three must hold, so with the
			// box unchecked only text is sent even if the image file exists.
			final boolean withImage = sinaPlayShareImage.getDrawable() != null
					&& new File(AppConfig.AppShareImageFile).exists() && isIncludeImage.isChecked();
			// Passing the send button lets the task disable it while the post is running.
			new WeiboPostTask(this, sinaPlaySend) {
				protected Boolean doInBackground(Void... params) throws Exception {
					// Uses the manager configured earlier; a null file name posts text only.
					String response = SinaWeiboManager.getInstance().sendSinaMessage(message,
							withImage ? AppConfig.AppShareImageFile : null);
					// The response may be null when the send threw.
					LOGGER.debug("Response from Sina[sendMessage] : {}", response);
					// A null response (the call threw) or a reply without the post's id is a failed post.
					return response != null && new JSONObject(response).has("id");
				}
			}.execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/** Shows the characters left, or in red the characters over the limit with send disabled. */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s, so the manual call with null arguments works.
		int len = sinaPlayMsg.getText().length();
		boolean within = len <= SINA_WEIBO_MAX_LENGTH;
		limitText.setTextColor(within ? getResources().getColor(R.color.text_num_gray) : Color.RED);
		// Worked example: 150 chars shows 10 in red, 30 chars shows 110 in gray.
		limitText.setText(String.valueOf(within ? SINA_WEIBO_MAX_LENGTH - len : len - SINA_WEIBO_MAX_LENGTH));
		// Past the limit send is disabled; back within it send is enabled again.
		sinaPlaySend.setEnabled(within);
	}
}
