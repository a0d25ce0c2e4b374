/*
 * RxJava consumer for incoming notification values. When the static deviceType is 5, the bytes go
 * into the service's byte buffer; otherwise they go to handleAck.
 */
package com.draralin.record.service;

import io.reactivex.functions.Consumer;

class DeviceService$24 implements Consumer<Object> {
  DeviceService service;
  DeviceService$24(DeviceService service) {
    this.service = service;
  }
  @Override
  public void accept(Object value) {
    // 类型为 5 的设备直接写入缓冲区，其余按应答处理
    if (DeviceService.deviceType == 5) {
      // Both branches cast to byte[], so any other value type throws ClassCastException.
      byte[] bytes = (byte[]) value;
      DeviceService.getByteBuffer(service).writeBytes(bytes);
    } else {
      DeviceService.handleAck(service, (byte[]) value);
    }
  }
}
