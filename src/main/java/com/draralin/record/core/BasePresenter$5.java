package com.draralin.record.core;


import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.model.BaseModel;

import okhttp3.Call;

/**
 * Same result-code rule, with code 1 meaning success. A null response skips the view but still
 * reaches super.onResponse.
 */
class BasePresenter$5 extends JsonDynamicDetailCallBack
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
			if (response.getResultCode() == 1)
				view.onSuccess(response, requestCode);
			else
				view.onError(response.getResultCode(), response.getResultMessage(), requestCode);
		}
		super.onResponse(response, id);
	}
}
