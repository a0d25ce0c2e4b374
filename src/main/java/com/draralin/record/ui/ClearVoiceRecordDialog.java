/*
 * Shows a full-width sheet with three choices: clear only, clear all, or cancel. Each choice
 * dismisses the dialog before telling the optional listener, so the dialog is already closing when
 * the callback runs.
 */
package com.draralin.record.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.draralin.record.R;

public class ClearVoiceRecordDialog extends Dialog {
    private OnItemClick listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_voice_record);
        // The window is sized after the content is set, taking its width from the default display
        // and matching the parent's height.
        Display m = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = m.getWidth();
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(p);

        LinearLayout llOnly = (LinearLayout) findViewById(R.id.ll_only);
        LinearLayout llAll = (LinearLayout) findViewById(R.id.ll_all);
        RelativeLayout llCancel = (RelativeLayout) findViewById(R.id.rlCancel);
        llOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearVoiceRecordDialog.this.dismiss();
                // The listener is optional; with none set, a tap just closes the dialog.
                if (ClearVoiceRecordDialog.this.listener != null) {
                    ClearVoiceRecordDialog.this.listener.onClearOnly();
                }
            }
        });

        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearVoiceRecordDialog.this.dismiss();
                if (ClearVoiceRecordDialog.this.listener != null) {
                    ClearVoiceRecordDialog.this.listener.onClearAll();
                }
            }
        });

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearVoiceRecordDialog.this.dismiss();
                if (ClearVoiceRecordDialog.this.listener != null) {
                    ClearVoiceRecordDialog.this.listener.onCancel();
                }
            }
        });


    }

    /**
     * Applies the shareDialog theme to every instance.
     */
    public ClearVoiceRecordDialog(@NonNull Context context) {
        super(context, R.style.shareDialog);
    }

    /**
     * Works before or after show, since the click handlers read the field at tap time.
     */
    public void setListener(OnItemClick listener) {
        this.listener = listener;
    }


    /**
     * Exactly one method runs for each tap on a choice; closing the dialog another way, such as
     * with the back key, calls none of them.
     */
    public interface OnItemClick {

        void onClearOnly();
        void onClearAll();
        void onCancel();
    }




}
