/*
 * Function that returns the given Observable of byte arrays unchanged, so a caller can flatten it
 * into its own emissions.
 */
package com.draralin.record.service;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceService$26 implements Function<Observable<byte[]>, ObservableSource<?>> {
  @Override
  public ObservableSource<?> apply(final Observable<byte[]> observable) throws Exception {
    return observable;
  }
}
