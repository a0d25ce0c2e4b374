package com.draralin.record.core;


import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;

import okhttp3.Call;

/**
 * Result code 1 means success, and other codes go to onError. A null response notifies no view but
 * still reaches super.onResponse.
 */
class BasePresenter$3 extends JsonCallBack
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
		if (response != null) {
			if (response.getResultCode() == 1) {
				view.onSuccess(response, requestCode);
			} else {
				view.onError(response.getResultCode(), response.getResultMessage(), requestCode);
			}
		}
		super.onResponse(response, id);
	}

	protected BasePresenter$3()
	{
		super(null);
	}
}
