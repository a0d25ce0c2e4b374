// Stand-in for material-dialogs' com.afollestad.materialdialogs.MaterialDialog (its served 0.9.6.0 is built on the support library, which clashes with AndroidX): a dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;

public class MaterialDialog extends Dialog {

    public MaterialDialog(Context context) {
        super(context);
    }
}
