/*
 * IOException that NoOpHttpClient hands to onFailure for each request, distinguishable from real
 * network errors.
 */
package com.quavador.http.client2;

import java.io.IOException;

/**
 * 没有实现网络引起的报错
 */
public class NoImplementHttpException extends IOException {


    public NoImplementHttpException() {
    }

    public NoImplementHttpException(String message) {
        super(message);
    }


}
