/*
 * Callback2 subtype that receives a RecordInfo through onResult.
 */
package com.quavador.lite.callback;

import com.quavador.RecordInfo;
import com.quavador.lite.Callback2;

public interface ResultCallback extends Callback2 {
    void onResult(RecordInfo info);
}
