/*
 * Click handler that only cancels its dialog; the dialog field must be assigned before any click.
 */
package com.draralin.record.ui;

import android.view.View;

import com.draralin.record.widget.dialog.DialogSureFalse;

class CancelDialogListener implements View.OnClickListener {
            DialogSureFalse dialog;

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        }
