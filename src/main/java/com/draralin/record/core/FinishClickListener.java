/*
 * Closes the held RxBaseActivity whenever the listened view is clicked.
 */
package com.draralin.record.core;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    RxBaseActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
