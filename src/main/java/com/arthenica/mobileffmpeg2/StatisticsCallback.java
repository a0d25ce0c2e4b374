package com.arthenica.mobileffmpeg2;

/**
 * Interface for listening and getting notified for native statistics events.
 *
 */
public interface StatisticsCallback {
}
