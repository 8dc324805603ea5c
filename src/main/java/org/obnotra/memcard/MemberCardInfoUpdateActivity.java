/*
 * Loads the details of the member card passed in the "selectCard" intent extra, fills an edit form
 * with them, and sends the edited values back. onCreateEx binds only the back button and starts
 * the load task. The submit button gets its listener in initView, which runs only after a load
 * whose result is "0", so the form cannot be submitted before data arrives. Submitting first
 * fetches a token, then sends the card's link id, facade code and password with the form texts and
 * gender. On success it shows a toast and finishes. Both background tasks read the memberCard
 * field, and the submit reads the gender field that initView and the radio listener keep current.
 */
package org.obnotra.memcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Message;
import org.obnotra.object.TokenObject;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.dataparser.OtherDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * 会员卡信息修改-Activity
 * 
 */
public class MemberCardInfoUpdateActivity extends ActivityEx implements View.OnClickListener {

    @ViewId(R.id.title_lay_style3_backBt)
    private Button            memberCardInfoUpdateBack;
    @ViewId(R.id.title_lay_style3_submitBt)
    private Button            memberCardInfoUpdateSubmit;
    @ViewId(R.id.title_lay_style3_title)
    private TextView          memberCardInfoUpdateTitle;
    @ViewId(R.id.memberCardInfoUpdateUserName)
    private EditText          memberCardInfoUpdateUserName;
    @ViewId(R.id.memberCardInfoUpdateIdNumber)
    private EditText          memberCardInfoUpdateIdNumber;
    @ViewId(R.id.memberCardInfoUpdateAddress)
    private EditText          memberCardInfoUpdateAddress;
    @ViewId(R.id.memberCardInfoUpdatePhoneNum)
    private EditText          memberCardInfoUpdatePhoneNum;
    @ViewId(R.id.memberCardInfoUpdateBirth)
    private EditText          memberCardInfoUpdateBirth;
    @ViewId(R.id.memberCardInfoUpdateEmail)
    private EditText          memberCardInfoUpdateEmail;
    @ViewId(R.id.memberCardInfoUpdateTel)
    private EditText          memberCardInfoUpdateTel;
    @ViewId(R.id.genderGroup)
    private RadioGroup        genderGroup;
    @ViewId(R.id.femaleRadioButton)
    private RadioButton       femaleRadioButton;
    @ViewId(R.id.maleRadioButton)
    private RadioButton       maleRadioButton;

    private MemberCardInfo    memberCardInfo;
    /**
     * Field map built once from MemberCardInfo and handed to the parser on every load of card
     * info.
     */
    private Map<String, Field> map          = CommonMethod.introspectBean(MemberCardInfo.class);
    /**
     * Sent on submit: the loaded sex when it is "M" or "F", else "M", until the user picks a button.
     */
    private String            gender        = "M";
    /**
     * Captured when the activity is constructed; initBirthDialog takes its year, zero-based month
     * and day as the picker's starting date.
     */
    private Calendar          calendar      = Calendar.getInstance();
    /**
     * Card chosen on the previous screen; its link id, facade code and stored password identify
     * the card in both the load and the update calls.
     */
    private CardRelation      memberCard;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.member_card_info_update);

        // The listener and setText calls below dereference the @ViewId fields, so this call has to
        // come first.
        ComponentInitializer.initializeFields(this);

        // 绑定按钮的点击事件
        memberCardInfoUpdateBack.setOnClickListener(this);
        
        // 为标题赋值
        memberCardInfoUpdateTitle.setText("会员卡信息修改");

        // 取回选择的会员卡
        memberCard = (CardRelation) getIntent().getSerializableExtra("selectCard");

        // 获取该会员卡的信息
        getMemberCardInfo();
    }

    /**
     * 获取该会员卡的信息
     */
    private void getMemberCardInfo() {
        // Runs the network call off the UI thread; onPostExecute dismisses the progress dialog
        // opened by publishProgress.
        new AsyncProgressiveTask<Void, MemberCardInfo>(this) {
            @Override
            protected MemberCardInfo doInBackground(Void... params) throws Exception {
                publishProgress("正在加载 . . .");

                MemberCardInfo memberCardInfoTmp = null;

                // 取电影票会员卡信息
                memberCardInfoTmp = MemberDataParser.getMemberCardInfo(memberCard.getCinemaLinkId(), memberCard
                        .getCardFacadeCd(), memberCard.getCardPass(), map);
                return memberCardInfoTmp;
            }

            @Override
            protected void onPostExecute(MemberCardInfo memCardInfo) {
                dismissProgressDialog();
                // A null reply or any result other than "0" is reported as a wrong card number or
                // password; the form then stays empty and submit stays unbound.
                if (memCardInfo == null || !"0".equals(memCardInfo.getResult())) {
                    CommonMethod.showToast(getApplicationContext(), "会员卡号或者密码不正确!", "long");
                } else {
                    memberCardInfo = memCardInfo;

                    // initView reads memberCardInfo, so the assignment above must come first.
                    initView();
                }
            }
        }.execute();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // 绑定按钮的点击事件
        memberCardInfoUpdateSubmit.setOnClickListener(this);
        // 设置显示内容
        memberCardInfoUpdateUserName.setText(memberCardInfo.getUserId());
        memberCardInfoUpdateIdNumber.setText(memberCardInfo.getIdCard());
        memberCardInfoUpdateAddress.setText(memberCardInfo.getAddress());
        memberCardInfoUpdateBirth.setText(memberCardInfo.getBirthdate());
        memberCardInfoUpdateEmail.setText(memberCardInfo.getMailAddress());
        memberCardInfoUpdatePhoneNum.setText(memberCardInfo.getMobilePhone());
        memberCardInfoUpdateTel.setText(memberCardInfo.getPhone());
        
        // "M" checks male; "F" checks female and also sets gender to "F". These checks run before
        // the change listener is registered, so the listener does not fire here and gender has to
        // be set by hand. Any other value, including null, leaves both buttons unchecked and
        // gender at "M".
        String sex = memberCardInfo.getSex();
        if (sex != null && sex.equals("M")) {// 男
            maleRadioButton.setChecked(true);
        } else if (sex != null && sex.equals("F")) {// 女
            femaleRadioButton.setChecked(true);
            gender = "F";
        }

        // 性别选择绑定事件监听器
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two buttons, such as -1 when the group is cleared, leave
                // gender unchanged.
                if (checkedId == maleRadioButton.getId()) {// 男
                    gender = "M";
                } else if (checkedId == femaleRadioButton.getId()) {// 女
                    gender = "F";
                }
            }
        });

        // 初始化生日
        initBirthDialog();
    }

    /**
     * 初始化日期选择对话框
     */
    private void initBirthDialog() {
        // 初始化日期选择对话框
        CommonMethod.initDatePicker(memberCardInfoUpdateBirth, this, calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. The submit branch is reachable only after initView has
        // bound the submit button.
        if (v == memberCardInfoUpdateBack) {
            finish();
        } else if (v == memberCardInfoUpdateSubmit) {
            memberCardInfoUpdateSubmit();
        }
    }

    /**
     * 修改会员卡信息
     */
    private void memberCardInfoUpdateSubmit() {
        // 调用接口
        new AsyncProgressiveTask<Void, Message>(this) {
            @Override
            protected Message doInBackground(Void... params) throws Exception {
                Message message = null;
                publishProgress("正在请求. . .");

                // 取token
                TokenObject token = OtherDataParser.getToken();
                // Without a token the task returns null, and onPostExecute reports a failure with
                // no server message appended.
                if (token == null || token.getToken() == null) {
                    return message;
                }

                // The form texts and gender are read on the worker thread at the moment of
                // sending, not when the submit button was pressed.
                publishProgress("正在更新 . . .");

                // 修改会员卡信息
                message = MemberDataParser.modifyMemberCardInfo(memberCard.getCinemaLinkId(), memberCard
                        .getCardFacadeCd(), memberCard.getCardPass(), memberCardInfoUpdateUserName.getText().toString(),
                        token.getToken(), memberCardInfoUpdateIdNumber.getText().toString(), memberCardInfoUpdateAddress
                                .getText().toString(), memberCardInfoUpdatePhoneNum.getText().toString(),
                        memberCardInfoUpdateBirth.getText().toString(), memberCardInfoUpdateEmail.getText().toString(),
                        memberCardInfoUpdateTel.getText().toString(), gender);

                return message;
            }

            @Override
            protected void onPostExecute(Message msg) {
                dismissProgressDialog();

                // Failure means a null message, a null result or a result other than "0". The
                // server text is appended only when a message object exists.
                if (msg == null || msg.getResult() == null || !msg.getResult().equals("0")) {
                    CommonMethod.showToast(getApplicationContext(),
                            "操作失败，请重试！" + (msg == null ? "" : msg.getMessage()), "long");
                    return;
                }

                CommonMethod.showToast(getApplicationContext(), "更新成功!", "long");

                // The screen closes only on success, so after a failure the edited values stay in
                // place for another try.
                finish();
            }
        }.execute();
    }
}
