/*
 * Menu screen for account management: it opens the profile-edit screen or the password-change
 * screen, and closes on the back button. The fields marked with ViewId are filled by
 * ComponentInitializer after the layout is set. onCreateEx then makes this activity the click
 * listener for all three views.
 */
package org.obnotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

@SuppressWarnings("unused")
public class UserManagerActivity extends ActivityEx implements
        View.OnClickListener {

    /* 变量部分 */
    // 密码修改模块
    @ViewId(R.id.userManagerUpdatePassLay)
    private View userManagerUpdatePassLay;
    // 信息修改模块
    @ViewId(R.id.userManagerUpdateInfoLay)
    private View userManagerUpdateInfoLay;

    // 标题部分
    @ViewId(R.id.title_lay_style2_title)
    private TextView userManagerTitle;
    @ViewId(R.id.title_lay_style2_backBt)
    private Button userManagerBack;

    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.user_manager);
        // 注入字段
        ComponentInitializer.initializeFields(this);
        // 标题
        userManagerTitle.setText(this.getApplicationContext().getResources()
                .getString(R.string.user_center_user_manager));

        // These fields are assigned nowhere else in this class, so these listener calls depend on
        // initializeFields having run after setContentView.
        userManagerUpdatePassLay.setOnClickListener(this);
        userManagerUpdateInfoLay.setOnClickListener(this);
        userManagerBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 修改信息
        if (v == userManagerUpdateInfoLay) {
            // Each target screen is started on top of this one without finishing it, so leaving
            // that screen returns here.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UserInfoUpdateActivity.class);
            startActivity(intent);
        }
        // 修改密码
        else if (v == userManagerUpdatePassLay) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UserPassUpdateActivity.class);
            startActivity(intent);
        }
        // 返回页面
        else if (v == userManagerBack) {
            this.finish();
        }
    }

}
