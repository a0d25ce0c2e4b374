/*
 * A presenter reports each request's outcome here, passing back the request code the caller
 * supplied.
 */
package com.draralin.record.core;

import com.draralin.record.base.model.BaseModel;

public abstract interface BaseView
{
	public abstract void onSuccess(BaseModel model, int requestCode);

	public abstract void onError(int code, String message, int requestCode);

	public abstract void onNetworkError(int requestCode);
}
