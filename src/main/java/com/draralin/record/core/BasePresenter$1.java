package com.draralin.record.core;


import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;

import okhttp3.Call;

/**
 * Result code 1 means success, and anything else goes to onError. view and requestCode must be
 * assigned before any callback arrives.
 */
class BasePresenter$1 extends JsonCallBack
{
	int requestCode;
	BaseView view;

	@Override
	public void onError(Call call, Exception e, int id)
	{
		super.onError(call, e, id);
		view.onNetworkError(requestCode);
	}

	@Override
	public void onResponse(BaseModel response, int id)
	{
		if (response.getResultCode() == 1) {
			view.onSuccess(response, requestCode);
		}
		else {
			view.onError(response.getResultCode(), response.getResultMessage(), requestCode);
		}
	}

	protected BasePresenter$1()
	{
		super(null);
	}
}
