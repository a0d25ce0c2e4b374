package com.draralin.record.core;


import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;

import okhttp3.Call;

/**
 * Only result code -1 counts as failure. A failure with a blank or missing message is reported as
 * a network error. Otherwise onError receives id, not the result code.
 */
class BasePresenter$15 extends JsonCallBack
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
		if ((response == null) || (response.getResultCode() == -1)) {
			if ((response == null) || (response.getResultMessage() == null) || ("".equals(response.getResultMessage().trim()))) {
				view.onNetworkError(requestCode);
			} else {
				view.onError(id, response.getResultMessage(), requestCode);
			}
		} else {
			if (response.getResultCode() != -1) {
				view.onSuccess(response, requestCode);
			} else {
				view.onError(id, response.getResultMessage(), requestCode);
			}
		}
		super.onResponse(response, id);
	}

	protected BasePresenter$15()
	{
		super(null);
	}
}
