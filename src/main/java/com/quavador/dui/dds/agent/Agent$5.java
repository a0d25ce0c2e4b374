package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.CommandObserver;

class Agent$5
implements Runnable {
    String name;
    CommandObserver observer;
    Agent owner;

    Agent$5() {
    }

    @Override
    public void run() {
        this.owner.addCommandObserver(this.name, this.observer);
    }
}
