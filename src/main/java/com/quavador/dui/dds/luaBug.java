/*
 * Non-instantiable holder for a nested unchecked exception that carries only a message.
 */
package com.quavador.dui.dds;

public class luaBug {
    private luaBug() {
    }

    static class LuaBugException extends RuntimeException {
        public LuaBugException(String message) {
            super(message);
        }
    }
}
