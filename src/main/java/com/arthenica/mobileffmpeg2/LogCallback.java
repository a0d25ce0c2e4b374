package com.arthenica.mobileffmpeg2;

/**
 * Interface for listener callbacks during native log events.
 *
 */
public interface LogCallback {
}
