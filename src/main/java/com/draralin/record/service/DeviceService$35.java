/*
 * Consumer that ignores the emitted Observable's contents and calls DeviceService.triggerReconnect
 * on the held service for each emission.
 */
package com.draralin.record.service;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

class DeviceService$35 implements Consumer<Observable<byte[]>> {
  DeviceService service;
  DeviceService$35(DeviceService service) {
    this.service = service;
  }
  @Override
  public void accept(Observable<byte[]> observable) throws Exception {
    DeviceService.triggerReconnect(service);
  }
}
