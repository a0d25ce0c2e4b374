/*
 * Calls stopDialog on the activity's nuiInstance and logs the returned code; activity must be set
 * before it runs.
 */
package com.draralin.record.ui;

import android.util.Log;

class StopDialogRunnable implements Runnable {
                Ac_RecordingDetails activity;

                @Override
                public void run() {
                    long ret = activity.nuiInstance.stopDialog();
                    Log.e (Ac_RecordingDetails.getTag(activity), "cancel dialog " + ret + " end");
                }
            }
