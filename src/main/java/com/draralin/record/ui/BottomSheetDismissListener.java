/*
 * Dismisses the assigned BottomSheetDialog on click; dialog must be assigned before the first
 * click arrives.
 */
package com.draralin.record.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class BottomSheetDismissListener implements View.OnClickListener {
    BottomSheetDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
