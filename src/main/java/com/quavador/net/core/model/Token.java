/*
 * Holds a token string with a long timestamp, both fixed at construction and exposed through
 * getters.
 */
package com.quavador.net.core.model;

public class Token {
    private String value;
    private long timestamp;

    public Token(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }
    public long getTimestamp() {
        return timestamp;
    }

}
