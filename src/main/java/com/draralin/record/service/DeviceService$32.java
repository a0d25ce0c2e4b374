/*
 * Function that returns the given Observable of byte arrays unchanged, so the caller can flatten
 * it into its emissions.
 */
package com.draralin.record.service;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceService$32 implements Function<Observable<byte[]>, ObservableSource<?>> {
  @Override
  public ObservableSource<?> apply(Observable<byte[]> observable) throws Exception {
    return observable;
  }
}
