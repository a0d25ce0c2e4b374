/*
 * Screen where the user picks a feedback category, describes a problem and sends both to the
 * feedback endpoint. Checking any of the six category radio buttons stores a code in feedType.
 * Each category change or text edit re-evaluates whether the submit button is enabled. Tapping
 * submit reads the stored login user id and posts userId, feedType and the trimmed content. A
 * result code of 1 shows the server message and closes the screen; any other code only shows the
 * message.
 */
package com.draralin.record.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Ac_Feedback extends BaseActivity {
    /**
     * Holds a code from "1" to "6" set by the most recently checked category button; it is null
     * until one is checked, which keeps submit disabled.
     */
    private String feedType;
    /**
     * Ac_Feedback_ViewBinding assigns these fields directly from the same package, so they cannot
     * be made private.
     */
    @BindView(R.id.hardware_rb)
    RadioButton hardware_rb;
    @BindView(R.id.disconnect_rb)
    RadioButton disconnect_rb;
    @BindView(R.id.shorthand_rb)
    RadioButton shorthand_rb;
    @BindView(R.id.simultaneous_rb)
    RadioButton simultaneous_rb;
    @BindView(R.id.chat_rb)
    RadioButton chat_rb;
    @BindView(R.id.other_rb)
    RadioButton other_rb;
    @BindView(R.id.feedback_problem_editxt)
    TextView tv_content;
    @BindView(R.id.feedback_contact_editxt)
    TextView tv_mobile;
    @BindView(R.id.btn_submit)
    TextView btn_submit;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        setupListeners();
    }

    /**
     * Submit is enabled only when a category code is set and the description has non-whitespace
     * text. For example, feedType "3" with content "  " trims to length 0, so the button is
     * disabled.
     */
    private void updateSubmitState() {
        if(feedType == null || "".equals(feedType) || tv_content.getText().toString().trim().length() <= 0){
            btn_submit.setEnabled(false);
        }else{
            btn_submit.setEnabled(true);
        }
    }

    protected void setupListeners() {
        // The toolbar title is set here along with the listeners, since initView does nothing.
        initToolbar(new ToolBarOptions(getString(R.string.text_feedback)));
        // Each category button selects its feed type code
        hardware_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                // Only the checked transition stores a code, so the unchecking event of the
                // previously selected button cannot overwrite or clear feedType.
                if(ischecked){
                    feedType = "1";
                    updateSubmitState();
                }
            }
        });
        disconnect_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if(ischecked){
                    feedType = "2";
                    updateSubmitState();
                }
            }
        });
        shorthand_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if(ischecked){
                    feedType = "3";
                    updateSubmitState();
                }
            }
        });
        simultaneous_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if(ischecked){
                    feedType = "4";
                    updateSubmitState();
                }
            }
        });
        chat_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if(ischecked){
                    feedType = "5";
                    updateSubmitState();
                }
            }
        });
        other_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if(ischecked){
                    feedType = "6";
                    updateSubmitState();
                }
            }
        });

        // Rechecks after every edit, so clearing the text disables submit again even when a
        // category is already chosen.
        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
    }

    void submitFeedback() {
        // Reads the same preferences key that Ac_InitStart writes on loginSuccess; it is an empty
        // string when no login has been stored.
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        // Unless there is both an in-memory current user and a non-empty stored id, nothing is
        // sent and no message is shown.
        if (MyApp.currentUser != null && userId != null && !"".equals(userId)) {
            // The anonymous TypeToken subclass keeps the generic argument at runtime, so the
            // response is parsed as BaseModel<String>.
            Type type = new TypeToken<BaseModel<String>>() {
            }.getType();
            String url = UrlCenter.feedbackSaveUrl;
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("feedType", feedType);
            // The content is trimmed the same way updateSubmitState measures it, so the text that
            // enabled the button is the text that is sent.
            params.put("content", tv_content.getText().toString().trim());
            MyHttpUtils.requestString(activity, type, url, params, new BaseView() {
                @Override
                public void onDataLoaded(BaseModel data, int actionId) {
                    // A null response shows nothing and leaves the screen open.
                    if (null != data) {
                        LogUtils.log("Ac_Feedback", data.toString());
                        // A result code of 1 counts as success, and the screen finishes after the
                        // toast. Any other code only shows the server message and keeps the form
                        // filled in for another attempt.
                        if (data.getResultCode() == 1) {
                            ToastUtil.getInstance().show(activity, data.getResultMessage());
                            finish();
                        } else {
                            ToastUtil.getInstance().show(activity, data.getResultMessage());
                        }
                    }
                }

                // Request errors and network failures show nothing on screen and leave the form as
                // it is.
                @Override
                public void onError(int code, String msg, int actionId) {
                }

                @Override
                public void onNetworkError(int actionId) {
                }
            }, 0);
        }

    }

    /**
     * This method is wired to the submit view by Ac_Feedback_ViewBinding through a debouncing
     * click listener.
     */
    @OnClick({R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
        }
    }
}
