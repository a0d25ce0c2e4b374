/*
 * Error consumer that only logs the throwable's message under DeviceService.TAG, with the
 * characteristicUuidReceive label as a prefix.
 */
package com.draralin.record.service;

import com.draralin.record.utils.LogUtils;

import io.reactivex.functions.Consumer;

class DeviceService$27 implements Consumer<Throwable> {
  @Override
  public void accept(final Throwable throwable) throws Exception {
    LogUtils.logError(DeviceService.TAG, "throwable:characteristicUuidReceive:" + throwable.getMessage());
  }
}
