/*
 * Read-only view of a completed HTTP response: status code and body text.
 */
package com.quavador.http.client2;

public interface HttpResponse2 {
    public int getStatusCode();

    public String getBody();
}
