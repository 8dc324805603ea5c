/*
 * Lets the user edit and post a Tencent Weibo message, optionally with the app's share image. The
 * OAuthV2 and the initial text come from the launching intent. A TencentWeiboManager built from
 * that OAuthV2 makes the post inside a WeiboPostTask, which the send button starts. The text
 * watcher keeps a 140-character counter and disables sending while the text is too long.
 * sendMessage checks emptiness and length again, and tapping the counter area opens a dialog that
 * clears the text.
 */
package org.obnotra.weibo.tencent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;

import org.json.JSONObject;
import org.obnotra.AppConfig;
import org.obnotra.generic.R;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.WeiboPostTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TencentWeiboPlayActivity extends ActivityEx implements View.OnClickListener, 
        TextWatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger("TencentWeiboPlayActivity");

    /**
     * Post length limit in UTF-16 chars, as counted by String.length.
     */
    private static final int TX_WEIBO_MAX_LENGTH = 140;

    private TencentWeiboManager tencentWeiboManager;

    private EditText tencentPlayMsg;
    private LinearLayout limitLay;
    private TextView limitText;
    private Button tencentPlaySend;

    private Button tencentPlayBack;
    private TextView tencentPlayTitleTv;

    private ImageView tencentPlayShareImage;

    private CheckBox isIncludeImage;

    private OAuthV2 oAuthV2;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.tencent_weibo_play);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        Intent intent = getIntent();
        // The same "oauth" extra the WebView activity returns; getExtras() being null would throw
        // here.
        oAuthV2 = (OAuthV2) intent.getExtras().getSerializable("oauth");
        String message = intent.getStringExtra("shareMessage");
        tencentWeiboManager = new TencentWeiboManager(oAuthV2);

        tencentPlaySend = (Button) findViewById(R.id.title_lay_style3_submitBt);
        tencentPlaySend.setText("发送");
        tencentPlaySend.setOnClickListener(this);
        
        tencentPlayBack = (Button) findViewById(R.id.title_lay_style3_backBt);
        tencentPlayBack.setOnClickListener(this);
        
        tencentPlayTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
        tencentPlayTitleTv.setText(getApplicationContext().getResources()
                .getString(R.string.tx_weibo_play));

        tencentPlayMsg = (EditText) findViewById(R.id.tencentPlayMsg);
        // Initial text comes from the "shareMessage" extra; a missing extra leaves the field
        // empty.
        tencentPlayMsg.setText(message);
        tencentPlayMsg.addTextChangedListener(this);

        tencentPlayShareImage = (ImageView) findViewById(R.id.tencentPlayShareImage);
        CommonMethod.initShareImageView(tencentPlayShareImage);
        
        isIncludeImage = (CheckBox) findViewById(R.id.isIncludeImage);

        limitLay = (LinearLayout) findViewById(R.id.tencentPlayTextLimitLay);
        // Tapping the remaining-count area opens the clear-text confirmation.
        limitLay.setOnClickListener(this);
        limitText = (TextView) findViewById(R.id.tencentPlayTextLimit);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, so each case must match an id that initView wires to this
        // listener.
        switch (view.getId()) {
        case R.id.title_lay_style3_submitBt:
            sendMessage();
            break;
        case R.id.title_lay_style3_backBt:
            finish();
            break;
        case R.id.tencentPlayTextLimitLay:
            limit();
            break;
        default:
            break;
        }
    }

    private void limit() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.delete_all)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button clears the text; the negative one has no
                        // listener and just dismisses the dialog.
                        tencentPlayMsg.setText("");
                    }
                })
                .setNegativeButton(R.string.no, null).create();
        dialog.show();
    }

    private void sendMessage() {
        String message = tencentPlayMsg.getText().toString();
        // Both checks run again here even though the watcher disables sending past the limit.
        if ("".equals(message)) {
            CommonMethod.showToast(getApplicationContext(), "分享内容不能为空！", "long");
        }else if(message.length() > 140){
        	CommonMethod.showToast(getApplicationContext(), "分享字数不能超过140！", "long");
        }
        else {
            
            File file = new File(AppConfig.AppShareImageFile);
            /**
             * 有图片、图片文件存在且勾选了“发送图片”时发送图片和文本，
             * 否则只发送文本消息
             */
            final boolean withImage = tencentPlayShareImage.getDrawable() != null 
                    && file.exists() 
                    && isIncludeImage.isChecked();
            new WeiboPostTask(this, tencentPlaySend) {
                protected Boolean doInBackground(Void... params) throws Exception {
                    String response;
                    if (withImage) {
                        // Uploads the share image file by path together with the text.
                        response = tencentWeiboManager.sendTencentMessageAndImage(message, AppConfig.AppShareImageFile);
                    } else {
                        response = tencentWeiboManager.sendTencentMessage(message);
                    }
                    LOGGER.debug("Response from Tencent[sendMessage] : {}", response);
                    // A null response (the call threw) or a ret other than 0 is a failed post.
                    return response != null && new JSONObject(response).optInt("ret", -1) == 0;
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

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the callback arguments, so the count reflects the
        // current text.
        String mText = tencentPlayMsg.getText().toString();
        int len = mText.length();
        // Example: 100 chars shows 40 in gray with send enabled, and 150 chars shows 10 in red
        // with send disabled.
        if (len <= TX_WEIBO_MAX_LENGTH) {
            len = TX_WEIBO_MAX_LENGTH - len;
            limitText.setTextColor(getResources().getColor(R.color.text_num_gray));
            // The isEnabled guards skip redundant setEnabled calls on each keystroke.
            if (!tencentPlaySend.isEnabled()) {
                tencentPlaySend.setEnabled(true);
            }
        } else {
            len = len - TX_WEIBO_MAX_LENGTH;
            limitText.setTextColor(Color.RED);
            if (tencentPlaySend.isEnabled()) {
                tencentPlaySend.setEnabled(false);
            }
        }
        limitText.setText(String.valueOf(len));
    }
}
