/*
 * A background loop that samples Constant.playbackSpeed every 500 ms while recording, scales it,
 * adds it to the shared list and asks the UI thread to redraw.
 */
package com.draralin.record.ui;

import com.draralin.record.constant.Constant;
import com.draralin.record.utils.LogUtils;

import java.util.LinkedList;

class WaveformSampler implements Runnable {
    final Ac_RecordingOnly outer;
    final LinkedList samples;

    @Override
    public void run() {
        // Ends only when the activity's recording flag is false; while paused, each pass sleeps
        // one second without sampling.
        while (true) {
            if (!outer.recording) {
                return;
            }
            try {
                if (outer.paused) {
                    Thread.sleep(1000);
                } else {
                    Thread.sleep(500);
                    // The truncated value is scaled by range: below 6 it stays unchanged, 6–8 is
                    // doubled, 9–13 tripled, 14–19 quadrupled and 20 or more multiplied by 5, so
                    // 10 becomes 30.
                    int width = (int) Constant.playbackSpeed;
                    // 声音放大倍数
                    if (width >= 6 && width < 9) {
                        width = width * 2;
                    } else if (width >= 9 && width < 14) {
                        width = width * 3;
                    } else if (width >= 14 && width < 20) {
                        width = width * 4;
                    } else if (width >= 20) {
                        width = width * 5;
                    }
                    samples.add(width);
                    outer.runOnUiThread(new WaveformRefresher(this));
                }
            } catch (Exception e) {
                LogUtils.error("Ac_RecordingOnly", "testWaveform", e);
            }
        }
    }

     WaveformSampler(Ac_RecordingOnly ac_RecordingOnly, LinkedList linkedList) {
        outer = ac_RecordingOnly;
        samples = linkedList;
    }
}
