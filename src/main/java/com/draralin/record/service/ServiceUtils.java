package com.draralin.record.service;

/**
 * Declares a final class with no members, so it has nothing to call.
 */
public final class ServiceUtils {
}
