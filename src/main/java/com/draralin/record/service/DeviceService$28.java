/*
 * Action that calls disconnectDevice on the held DeviceService every time it runs.
 */
package com.draralin.record.service;

import io.reactivex.functions.Action;

class DeviceService$28 implements Action {
  DeviceService service;
  DeviceService$28(DeviceService service) {
    this.service = service;
  }
  @Override
  public void run() throws Exception {
    service.disconnectDevice();
  }
}
