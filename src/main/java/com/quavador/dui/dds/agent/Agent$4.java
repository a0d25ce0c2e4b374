package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.CommandObserver;

class Agent$4
implements Runnable {
    String[] names;
    CommandObserver observer;
    Agent owner;

    Agent$4() {
    }

    @Override
    public void run() {
        String[] nameArray = this.names;
        int count = nameArray.length;
        for (int i = 0; i < count; ++i) {
            String name = nameArray[i];
            this.owner.addCommandObserver(name, this.observer);
        }
    }
}
