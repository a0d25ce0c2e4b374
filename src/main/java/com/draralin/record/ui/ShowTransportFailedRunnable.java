/*
 * Runs on the UI thread when ValidateSelfRunnable sees a "Failed" status. It shows the transcribe
 * container, tip and button again, hides the in-progress text and dismisses open dialogs, so
 * transcription can be started once more. It reaches the activity through validator.task.
 */
package com.draralin.record.ui;

import android.view.View;

class ShowTransportFailedRunnable implements Runnable {
                final ValidateSelfRunnable validator;

                ShowTransportFailedRunnable(ValidateSelfRunnable validator) {
                    this.validator = validator;
                }

                @Override
                public void run() {
                    // 显示重新转写
                    validator.task.activity.rlTransport.setVisibility(View.VISIBLE);
                    validator.task.activity.tvTransportTips.setVisibility(View.VISIBLE);
                    validator.task.activity.tvTransport.setVisibility(View.VISIBLE);
                    validator.task.activity.tvTransporting.setVisibility(View.GONE);
                    validator.task.activity.dismissDialogs();
                }
            }
