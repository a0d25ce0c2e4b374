/*
 * Base for full-screen dialog fragments. onCreate sets a no-title fullscreen style. onCreateView
 * then makes the dialog window translucent, applies the saved language and inflates the subclass
 * layout. It then binds views and calls initViews and initData, in that order.
 */
package com.draralin.record.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.draralin.record.R;
import com.draralin.record.utils.LanguageUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStyle();
    }

    protected void initStyle() {
        // STYLE_NORMAL keeps the normal dialog frame, while the theme supplies fullscreen without
        // a title bar.
        setStyle(
                STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initWindow();
        //恢复上次的语言
        LanguageUtil languageUtil = new LanguageUtil(getContext());
        languageUtil.applyLanguage();
        rootView = inflater.inflate(getLayoutId(savedInstanceState), container);
        // Binding comes before initViews and initData so both can use the bound fields.
        ButterKnife.bind(this, rootView);
        initViews();
        initData();
        return rootView;
    }

    /**
     * 添加布局资源
     *
     * @return 布局文件
     */
    public abstract int getLayoutId(Bundle savedInstanceState);

    /**
     * 初始化界面控件
     */
    public abstract void initViews();

    /**
     * 初始化控件数据
     */
    public abstract void initData();

    /**
     * 设置window属性
     */
    protected void initWindow() {
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent);
    }
}
