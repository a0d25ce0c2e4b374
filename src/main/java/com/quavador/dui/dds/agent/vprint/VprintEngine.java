/*
 * Bus node that relays voiceprint result, state and error topics to one VprintListener. onMessage
 * decodes the first payload part, logs it at error level, and maps each topic to a type code that
 * dispatch turns into the matching listener method. On joining, the node keeps its bus client and
 * subscribes the three topics, which happens only if a listener is already set; the private
 * constructor starts the node.
 */
package com.quavador.dui.dds.agent.vprint;

import android.util.Log;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;

public class VprintEngine{

    private VprintListener listener;
    private BusClient busClient;

    private BaseNode node = new BaseNode() {
        @Override
        public String getName() {
            return "VprintEngine";
        }

        @Override
        public String getAddress() {
            return DDS.defaultAddress;
        }

        @Override
        public void onMessage(String topic, byte[]... message) throws Exception {

            // A null or empty message gives "" instead of failing on message[0].
            String data = "";
            if (message != null && message.length > 0) {
                data = new String(message[0]);
            }

            Log.e("vprint_debug", "vprintEngine result = "+data);
            switch (topic) {
                // Codes 0, 1 and 2 map to onResult, onState and onError in dispatch; any other
                // topic is ignored.
                case "sys.vprint.result": // 结果字段
                    dispatch(data, 0);
                    break;
                case "sys.vprint.state": // 状态字段
                    dispatch(data, 1);
                    break;
                case "sys.vprint.error": // 错误字段
                    dispatch(data, 2);
                    break;

                default:
                    break;
            }
        }

        @Override
        public BusClient.RPCResult onCall(String topic, byte[]... message) throws Exception {
            return null;
        }

        @Override
        public void onJoin() {
            super.onJoin();
            VprintEngine.this.busClient = busClient;
            VprintEngine.this.subscribe();
        }

    };

    /**
     * With no listener, or any other code, the data is dropped.
     */
    private void dispatch(String data, int type) {
        if (listener != null) {
            if (type == 0) {
                listener.onResult(data);
            } else if (type == 1) {
                listener.onState(data);
            } else if (type == 2) {
                listener.onError(data);
            }
        }

    }
    private VprintEngine() {
        node.start();
    }

    private void subscribe() {
        // When skipped, nothing is logged, so a missing listener at join time fails silently.
        if (busClient != null && listener != null) {
            busClient.subscribe("sys.vprint.result", "sys.vprint.state", "sys.vprint.error");
        }
    }
}
