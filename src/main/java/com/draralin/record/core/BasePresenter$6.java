package com.draralin.record.core;


import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * A null response is logged and reported as onListError. super.onResponse is not called on either
 * path.
 */
class BasePresenter$6 extends JsonListCallBack
{
	int requestCode;
	BaseViewList view;

	@Override
	public void onError(Call call, Exception e, int id)
	{
		super.onError(call, e, id);
		view.onNetworkError(requestCode);
	}

	@Override
	public void onResponse(BaseListModel response, int id)
	{
		if (response != null) {
			view.onListSuccess(requestCode, response);
		} else {
			LogUtils.log("onRequestError");
			view.onListError(requestCode);
		}
	}
}
