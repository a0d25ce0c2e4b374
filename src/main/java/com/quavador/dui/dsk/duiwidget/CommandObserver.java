package com.quavador.dui.dsk.duiwidget;

/**
 * Receives a command string together with the nlu intent that triggered it.
 */
public interface CommandObserver {
    /**
     * 指令回调
     * @param intent nlu.intent
     * @param command
     */
    void onCommand(String intent,String command);
}
