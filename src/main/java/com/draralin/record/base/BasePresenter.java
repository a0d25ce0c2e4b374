package com.draralin.record.base;

/**
 * Holds no members; the callbacks below report results to a view by requestId.
 */
public abstract class BasePresenter {
}
