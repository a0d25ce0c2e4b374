/*
 * Posted to run the activity's forwardRefreshList; the activity field must be set first.
 */
package com.draralin.record.ui;

class ScrollRunnable implements Runnable {
                Ac_RecordingDetails activity;

                @Override
                public void run() {
                    Ac_RecordingDetails.forwardRefreshList(activity);
                }
            }
