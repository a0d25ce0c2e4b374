package com.quavador.dui.dds.exceptions;

/**
 * Thrown when an engine is used before the kernel is ready.
 */
public class DDSNotInitCompleteException extends Exception {

    public DDSNotInitCompleteException() {
        super("DDS init not complete");
    }
}
