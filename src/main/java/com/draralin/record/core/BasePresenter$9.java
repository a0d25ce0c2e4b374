package com.draralin.record.core;

import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse returns null on every path. onResponse treats a null response as a network
 * error and sends nothing else to the view.
 */
class BasePresenter$9 extends Callback
{
	int requestCode;
	BaseViewList view;

	@Override
	public void onResponse(Object response, int id)
	{
		if (response == null) {
			view.onNetworkError(requestCode);
		} else {
			boolean isList = response instanceof ArrayList;
		}
	}

	@Override
	public void onError(Call call, Exception e, int id)
	{
		view.onNetworkError(requestCode);
	}

	@Override
	public Object parseNetworkResponse(Response response, int id)
			throws Exception
	{
		if (response == null) return null;
		response.isSuccessful();
		return null;
	}
}
