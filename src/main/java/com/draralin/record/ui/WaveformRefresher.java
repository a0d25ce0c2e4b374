/*
 * Runs on the UI thread, hands the sampler's list to the waveform view and marks the last sample
 * index as current.
 */
package com.draralin.record.ui;

class WaveformRefresher implements Runnable {
    final WaveformSampler parent;

    @Override
    public void run() {
        try{
            if (parent.outer.waveform != null) {
                parent.outer.waveform.setDataList(parent.samples);
                parent.outer.waveform.setCurrentNum(parent.samples.size() - 1);
            }
        }catch (Exception e){}

    }

     WaveformRefresher(WaveformSampler r1) {
        parent = r1;
    }
}
