/*
 * Declares an empty public class with no fields or methods.
 */
package com.draralin.record.service;

public class ClsUtils {

}
