/*
 * Click handler that cancels the dialog first and then copies url to the clipboard through the
 * activity; all three fields must be set beforehand.
 */
package com.draralin.record.ui;

import android.view.View;

import com.draralin.record.widget.dialog.DialogSureFalse;

class ConfirmDialogListener implements View.OnClickListener {
            DialogSureFalse dialog;
            Ac_RecordingDetails activity;
            String url;

            @Override
            public void onClick(View v) {
                dialog.cancel();

                activity.copyToClipboard(url);
            }
        }
