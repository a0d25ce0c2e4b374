package com.quavador.dui.dds.nodes;

class RecorderNode$2 implements Runnable {
    RecorderNode node;

    @Override
    public void run(){
        // Ignored unless a start ran; clearing the flag makes repeated stops harmless.
        if (node.startCalled) {
            node.requestStop();
            node.startCalled = false;
        }
    }
}
