/*
 * Callbacks for list requests, each carrying the caller's requestCode so one listener can serve
 * several requests.
 */
package com.draralin.record.base.model;

import com.draralin.record.core.model.BaseListModel;

/**
 * Result callbacks of list requests.
 */
public interface BaseViewList {
    void onListLoaded(int requestCode, BaseListModel model);

    void onListError(int requestCode);

    void onListNetworkError(int requestCode);

    void onNetworkError(int requestCode);
}
