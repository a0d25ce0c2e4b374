/*
 * Error consumer for notification setup, using marker 2 so its log can be told apart from the
 * other handler's. It forwards the throwable to handleFailure and swallows any exception that
 * handler throws.
 */
package com.draralin.record.service;

import com.draralin.record.utils.LogUtils;

import io.reactivex.functions.Consumer;

class DeviceService$31 implements Consumer<Throwable> {
  DeviceService service;
  DeviceService$31(DeviceService service) {
    this.service = service;
  }
  @Override
  public void accept(final Throwable throwable) throws Exception {
    try {
      LogUtils.logError(DeviceService.TAG, "onNotificationSetupFailure 2");
      DeviceService.handleFailure(service, throwable);
    } catch (Exception e) {

    }
  }
}
