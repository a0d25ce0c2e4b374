package com.quavador.dui.dds.agent;

import com.quavador.dui.dsk.duiwidget.NativeApiObserver;

class Agent$6
implements Runnable {
    String[] names;
    NativeApiObserver observer;
    Agent owner;

    Agent$6() {
    }

    @Override
    public void run() {
        String[] nameArray = this.names;
        int count = nameArray.length;
        for (int i = 0; i < count; ++i) {
            String name = nameArray[i];
            this.owner.addNativeApiObserver(name, this.observer);
        }
    }
}
