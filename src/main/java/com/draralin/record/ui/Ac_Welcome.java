package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;

import com.draralin.record.R;
import com.draralin.record.core.PrivacyPolicyBaseActivity;
import com.draralin.record.utils.SharedPreferencesUtil;

/**
 * 欢迎页: opened by the launcher (Ac_InitStart). With a stored login it goes on to the main screen;
 * without one to the guide, which leads to the Flutter login.
 */
public class Ac_Welcome extends PrivacyPolicyBaseActivity {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_welcome;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        if (userId == null || "".equals(userId)) {
            startActivity(new Intent(activity, Ac_UserGuide.class));
        } else {
            startActivity(new Intent(activity, Ac_Main.class));
        }
        finish();
    }
}
