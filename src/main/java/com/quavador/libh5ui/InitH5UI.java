/*
 * Creates the H5 node handler when this library entry object is built.
 */
package com.quavador.libh5ui;

import com.quavador.libbase.LibBase;

public class InitH5UI extends LibBase {
    private H5NodeHandler h5uiHandler = new H5NodeHandler();
}
