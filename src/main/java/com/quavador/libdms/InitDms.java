/*
 * Library entry point whose constructor creates the DmsManager.
 */
package com.quavador.libdms;

import com.quavador.libbase.LibBase;

public class InitDms extends LibBase {

  private DmsManager dmsManager;

  public InitDms() {
    dmsManager = new DmsManager();
  }
}
