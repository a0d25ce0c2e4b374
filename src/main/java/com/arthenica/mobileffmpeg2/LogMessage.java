/*
 * Declares an empty public class with no fields or methods.
 */
package com.arthenica.mobileffmpeg2;

public class LogMessage {
}
