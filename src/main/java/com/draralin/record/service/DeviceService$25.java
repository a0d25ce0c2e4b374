/*
 * Error consumer for notification setup. It logs marker 1 under DeviceService.TAG, then passes the
 * throwable to handleFailure, swallowing any exception that handler throws.
 */
package com.draralin.record.service;

import com.draralin.record.utils.LogUtils;

import io.reactivex.functions.Consumer;

class DeviceService$25 implements Consumer<Throwable> {
  DeviceService service;
  DeviceService$25(DeviceService service) {
    this.service = service;
  }
  @Override
  public void accept(final Throwable throwable) throws Exception {
    try {
      LogUtils.logError(DeviceService.TAG, "onNotificationSetupFailure 1");
      DeviceService.handleFailure(service, throwable);
    } catch (Exception e) {

    }
  }
}
