package com.quavador.dui.dds.nodes;

class RecorderNode$1 implements Runnable {
    RecorderNode node;

    @Override
    public void run(){
        // Marked before the loop starts so the stop task knows there is a loop to stop.
        node.startCalled = true;
        node.recordLoop();
    }
}
