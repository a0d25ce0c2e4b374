package com.draralin.record.core;


import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;

import okhttp3.Call;

/**
 * A null response becomes onListError without logging. Unlike the other list callbacks,
 * super.onResponse runs afterwards.
 */
class BasePresenter$14 extends JsonListCallBack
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
			view.onListError(requestCode);
		}
		super.onResponse(response, id);
	}
}
