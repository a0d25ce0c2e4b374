/*
 * Action that calls disconnectDevice on the held DeviceService every time it runs.
 */
package com.draralin.record.service;

import io.reactivex.functions.Action;

class DeviceService$34 implements Action {
  DeviceService service;
  DeviceService$34(DeviceService service) {
    this.service = service;
  }
  @Override
  public void run() throws Exception {
    service.disconnectDevice();
  }
}
