// Stand-in for the recording pen's BLE SDK (com.ble, a vendor library not served by any registry):
// a notification from one of the pen's characteristics.
package com.ble.callback;

import java.util.UUID;

public interface OnReceiverCallback {
    void onReceive(byte[] value, UUID characteristic);
}
