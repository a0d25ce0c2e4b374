package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.CommandObserver;

class Agent$10
implements Runnable {
    CommandObserver observer;
    Agent owner;

    Agent$10() {
    }

    @Override
    public void run() {
        this.owner.commandObservers.removeValue(this.observer);
    }
}
