package com.draralin.record.base.model;

/**
 * Result callbacks of MyHttpUtils and the presenters; requestCode echoes the caller's code.
 */
public interface BaseView {
    /** The parsed envelope; null when the body could not be parsed. */
    void onDataLoaded(BaseModel model, int requestCode);

    void onError(int code, String message, int requestCode);

    void onNetworkError(int requestCode);
}
