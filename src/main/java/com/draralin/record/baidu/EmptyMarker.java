package com.draralin.record.baidu;

/**
 * A final class with no members; it holds no state and defines no behaviour.
 */
public final class EmptyMarker {
}
