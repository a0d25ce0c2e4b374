/*
 * Marker interface for the pay presenter; it declares no methods.
 */
package com.draralin.record.pay;

public interface IPayPresenter  {
}
