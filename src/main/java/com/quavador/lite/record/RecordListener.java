/*
 * Adds a recording-start callback, which carries the record info, to the error and init callbacks
 * of Callback2.
 */
package com.quavador.lite.record;

import com.quavador.RecordInfo;
import com.quavador.lite.Callback2;

public interface RecordListener extends Callback2 {
    void onRecordStart(RecordInfo ri);
}
