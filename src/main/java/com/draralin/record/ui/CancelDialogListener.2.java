package com.draralin.record.ui;

import android.view.View;

import com.draralin.record.widget.dialog.DialogSureFalse;

/**
 * The dialog field must be set before a click, or onClick throws NullPointerException.
 */
class CancelDialogListener implements View.OnClickListener {
    DialogSureFalse dialog;
    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
