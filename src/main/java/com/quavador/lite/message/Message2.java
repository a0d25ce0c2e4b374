/*
 * A message carrying an integer kind code and an optional payload object.
 */
package com.quavador.lite.message;

public class Message2 {
    public int what;
    public Object obj;

    public Message2(int what) {
        this.what = what;
    }

    public Message2(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
