/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.draralin.record.ui;

public final class UiStubMike {
}
