package com.quavador.dui.dds.agent;

class Agent$9
implements Runnable {
    String name;
    MessageObserver observer;
    Agent owner;

    Agent$9() {
    }

    @Override
    public void run() {
        this.owner.addMessageObserver(this.name, this.observer);
    }
}
