/*
 * Screen for choosing how to import recording files. It shows the activity_import_instruction
 * layout, and a tap on the back control closes it.
 */
package com.draralin.record.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.core.BaseActivity;

/**
 * 选择：导入录音文件方式
 */
public class Ac_RecordPenFileImport extends BaseActivity {

    @OnClick({R.id.btn_import_local, R.id.btn_import_third, R.id.layout_back})
    public void onClick(View v) {
        // Dispatch is by view id. Clicks from btn_import_local and btn_import_third arrive here
        // too but match no case.
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.layout_back:
                this.finish();
                break;
        }
    }


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_import_instruction;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
