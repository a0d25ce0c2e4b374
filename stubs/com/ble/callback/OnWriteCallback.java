// Stand-in for the recording pen's BLE SDK (com.ble, a vendor library not served by any registry):
// the result of one write to the pen.
package com.ble.callback;

public interface OnWriteCallback {
    void onSuccess();

    void onFailure(int code);
}
