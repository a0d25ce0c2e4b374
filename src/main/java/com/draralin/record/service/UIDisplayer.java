package com.draralin.record.service;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views an OSS transfer can report to, and the activity they belong to. Any of them may be
 * null when nothing is shown.
 */
public class UIDisplayer {

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView infoView;
    private final Activity activity;

    public UIDisplayer(ImageView imageView, ProgressBar progressBar, TextView infoView, Activity activity) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.infoView = infoView;
        this.activity = activity;
    }
}
