package com.quavador.dui.dds.agent;

class Agent$12
implements Runnable {
    MessageObserver observer;
    Agent owner;

    Agent$12() {
    }

    @Override
    public void run() {
        this.owner.messageObservers.removeValue(this.observer);
    }
}
