/*
 * Declares an empty request type with no fields or methods.
 */
package com.quavador.libbase.export.bean;

public class CdmRequestBean {
}
