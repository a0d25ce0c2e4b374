package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.NativeApiObserver;

class Agent$7
implements Runnable {
    String name;
    NativeApiObserver observer;
    Agent owner;

    Agent$7() {
    }

    @Override
    public void run() {
        this.owner.addNativeApiObserver(this.name, this.observer);
    }
}
