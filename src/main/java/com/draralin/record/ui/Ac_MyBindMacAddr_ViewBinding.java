/*
 * Fills Ac_MyBindMacAddr.ll_container from the given view tree and clears it again on unbind.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_MyBindMacAddr_ViewBinding implements Unbinder {
    private Ac_MyBindMacAddr target;

    @UiThread
    public Ac_MyBindMacAddr_ViewBinding(Ac_MyBindMacAddr target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if ll_container is absent or is not a LinearLayout.
        target.ll_container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'll_container'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Ac_MyBindMacAddr target = this.target;
        // unbind works once; a second call finds a null target and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_container = null;
    }
}
