package com.quavador.dui.dsk.duiwidget;

/**
 * Receives the name of a native SDK api to call, together with its nlu intent.
 */
public interface NativeApiObserver {
    /**
     * 调用原生SDK接口
     * @param intent nlu.intent
     * @param api
     */
    void onNativeApi(String intent, String api);
}
