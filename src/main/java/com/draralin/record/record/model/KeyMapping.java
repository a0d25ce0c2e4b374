package com.draralin.record.record.model;

/**
 * The pen's key assignments, held by the device service.
 */
public class KeyMapping {
}
