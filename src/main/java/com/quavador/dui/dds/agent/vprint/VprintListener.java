/*
 * Base listener with empty error, result and state hooks; a subclass overrides only the ones it
 * needs.
 */
package com.quavador.dui.dds.agent.vprint;

public class VprintListener {
    /**
     * 出错时回调
     * @param error 错误信息
     */
    public  void onError(String error) {
    }

    public  void onResult(String result) {
    }

    public  void onState(String state) {
    }
}
