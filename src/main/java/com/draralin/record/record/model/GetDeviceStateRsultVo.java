/*
 * Holds a device status response whose payload sits under a "data" object, as the sample JSON
 * shows. DeviceStateVo carries battery, charging, storage, recording-time, channel, USB, protocol
 * and firmware fields. Both classes are Serializable, so the wrapper is passed with its payload.
 */
package com.draralin.record.record.model;

import java.io.Serializable;

public class GetDeviceStateRsultVo implements Serializable {

    /**
     * A fixed value keeps serialized forms compatible when fields are added.
     */
    private static final long serialVersionUID = 1L;
    /**
     * {
     * 	"data": {
     * 		"battery": 100,
     * 		"bound": 0,
     * 		"charging": 0,
     * 		"storage": 32212254720,
     * 		"available_storage": 32187420672,
     * 		"available_record_time": 59590,
     * 		"support_wifi_p2p": 0,
     * 		"time": 1456574508,
     * 		"audio_channel": 3,
     * 		"del_after_sync": 0,
     * 		"usb_mode": 2,
     * 		"recording": 0,
     * 		"ble_protocol_ver": 1,
     * 		"sn": "",
     * 		"firm_ver": "v0.174",
     * 		"privacy": 0
     *        }
     * }
     */

    private DeviceStateVo data;

    public DeviceStateVo getData() {
        return data;
    }

    public void setData(DeviceStateVo data) {
        this.data = data;
    }

    /**
     * Non-static inner class: each instance needs an enclosing GetDeviceStateRsultVo, and
     * serializing it also writes that outer object.
     */
    public class DeviceStateVo implements Serializable {
        private int battery;//电量
        private int bound;
        private int charging;//0不充电  1 充电状态
        /**
         * long is needed because the sample's storage sizes, in the tens of billions, exceed the
         * int range.
         */
        private long storage; //存储
        private long availableStorage;//剩余存储
        private long availableRecordTime;//剩余录音时间
        private int supportWifiP2p;
        private long time; // 时间戳

        /**
         * The labels are the snake_case keys from the sample, not the field names; for example,
         * availableStorage prints as available_storage.
         */
        @Override
        public String toString() {
            return "DeviceStateVo{" +
                    "battery=" + battery +
                    ", bound=" + bound +
                    ", charging=" + charging +
                    ", storage=" + storage +
                    ", available_storage=" + availableStorage +
                    ", available_record_time=" + availableRecordTime +
                    ", support_wifi_p2p=" + supportWifiP2p +
                    ", time=" + time +
                    ", audio_channel=" + audioChannel +
                    ", del_after_sync=" + delAfterSync +
                    ", usb_mode=" + usbMode +
                    ", recording=" + recording +
                    ", ble_protocol_ver=" + bleProtocolVer +
                    ", sn='" + sn + '\'' +
                    ", firm_ver='" + firmVer + '\'' +
                    ", privacy=" + privacy +
                    '}';
        }

        private int audioChannel;//声道
        private int delAfterSync;
        private int usbMode;
        private int recording;
        private int bleProtocolVer;
        private String sn;
        private String firmVer;
        private int privacy;
    }
}
