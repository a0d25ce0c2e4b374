package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.NativeApiObserver;

class Agent$11
implements Runnable {
    NativeApiObserver observer;
    Agent owner;

    Agent$11() {
    }

    @Override
    public void run() {
        this.owner.nativeApiObservers.removeValue(this.observer);
    }
}
