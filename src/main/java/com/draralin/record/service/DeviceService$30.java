/*
 * Consumer that casts each emitted value to a byte array and hands it to
 * DeviceService.processCommand. Values of other types throw ClassCastException.
 */
package com.draralin.record.service;

import io.reactivex.functions.Consumer;

class DeviceService$30 implements Consumer<Object> {
  DeviceService service;
  DeviceService$30(DeviceService service) {
    this.service = service;
  }
  @Override
  public void accept(final Object value) {
    byte[] bytes = (byte[]) value;
    DeviceService.processCommand(service, bytes);
  }
}
