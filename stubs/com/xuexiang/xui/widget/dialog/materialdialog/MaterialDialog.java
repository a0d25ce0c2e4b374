// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): its material dialog, here with a message and a progress bar.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    MaterialDialog(Builder builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        int pad = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setOrientation(builder.horizontalProgress ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (builder.progress) {
            // A determinate bar stays a round spinner here unless progressIndeterminateStyle(true)
            // was set, whereas the material dialog always draws determinate progress as a
            // horizontal bar.
            ProgressBar bar = builder.horizontalProgress
                    ? new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(builder.context);
            bar.setIndeterminate(builder.indeterminate);
            if (!builder.indeterminate) {
                bar.setMax(builder.max);
            }
            layout.addView(bar);
        }
        TextView content = new TextView(builder.context);
        content.setText(builder.content);
        content.setPadding(pad / 2, 0, 0, 0);
        layout.addView(content);
        setContentView(layout);
        setCancelable(builder.cancelable);
    }

    public static class Builder {
        final Context context;
        CharSequence content;
        boolean cancelable = true;
        boolean progress;
        boolean indeterminate;
        boolean horizontalProgress;
        int max;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A progress bar: indeterminate, or counting up to max. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        /** True draws the indeterminate progress as a horizontal bar. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontalProgress = horizontal;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
