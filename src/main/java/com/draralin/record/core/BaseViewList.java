/*
 * Adds outcomes for list requests, keyed by the same request code as BaseView.
 */
package com.draralin.record.core;

import com.draralin.record.core.model.BaseListModel;

public abstract interface BaseViewList
		extends BaseView
{
	public abstract void onListSuccess(int requestCode, BaseListModel model);

	public abstract void onListError(int requestCode);
}
