/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.draralin.record.model;

public class PhotoResultCTO {
}
