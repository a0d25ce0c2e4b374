/*
 * Sends form POST requests through OkHttpUtils and routes each parsed result back to a view,
 * matched by the caller's request code. postRequest tags the request with the presenter's view. It
 * reports transport failures as onNetworkError, a parsed model with result code 1 as onSuccess,
 * and any other code as onError with the server's code and message. The nested callback classes
 * repeat this routing for other parsers. Their requestCode and view fields must be assigned before
 * the request runs. The list variants report to BaseViewList.onListSuccess and onListError, and
 * the lenient variants treat any code other than -1 as success.
 */
package com.draralin.record.core;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.zhy.http.okhttp.callback.Callback;
import java.util.ArrayList;
import okhttp3.Response;

public abstract class BasePresenter {
    protected String className = this.getClass().getSimpleName();

    public BasePresenter(BaseView view) {
        // The view is kept for tagging requests; postRequest may still deliver results to a
        // different callback view.
        this.view = view;
    }

    protected BaseView view;

    /**
     * params must not be null, because it is logged with toString before the request is built.
     */
    protected void postRequest(final Type type, String url, HashMap<String, String> params, final BaseView callback,
                               final int requestCode) {
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(view)
                .build()
                .execute(new JsonCallBack(type) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The parent handler runs first, before logging and notifying the view.
                        super.onError(call, e, id);
                        LogUtils.logError("BasePresenter", "onError", e);
                        callback.onNetworkError(requestCode);
                    }

                    @Override
                    public void onResponse(BaseModel response, int id) {
                        // A null parsed response notifies the view of nothing; only
                        // super.onResponse still runs.
                        if (response != null) {
                            // 1 is the success code. For example, result code 0 with message "x"
                            // becomes onError(0, "x", requestCode).
                            if (response.getResultCode() == 1) {
                                callback.onSuccess(response, requestCode);
                            } else {
                                callback.onError(response.getResultCode(), response.getResultMessage(), requestCode);
                            }
                        }
                        // The parent handler runs after the view has been notified.
                        super.onResponse(response, id);
                    }
                });
    }

    /**
     * Same routing as postRequest, except that it dereferences the response without a null check
     * and does not call super.onResponse.
     */
    static class ModelCallback extends JsonCallBack
    {
    	/**
    	 * This and view are package-private and set by the caller after construction; they are not
    	 * set in the constructor.
    	 */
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

    	protected ModelCallback()
    	{
    		super(null);
    	}
    }

    /**
     * Matches the anonymous callback in postRequest: a null response is skipped, code 1 means
     * success, and super.onResponse runs last.
     */
    static class NullSafeModelCallback extends JsonCallBack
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

    	protected NullSafeModelCallback()
    	{
    		super(null);
    	}
    }

    /**
     * The same behaviour as NullSafeModelCallback.
     */
    static class NullSafeModelCallback2 extends JsonCallBack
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

    	protected NullSafeModelCallback2()
    	{
    		super(null);
    	}
    }

    /**
     * Parsed by JsonDynamicDetailCallBack, with the same null check and code-1 routing as
     * NullSafeModelCallback.
     */
    static class DetailCallback extends JsonDynamicDetailCallBack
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

    /**
     * A non-null list model goes to onListSuccess; a null one is logged and reported through
     * onListError, and super.onResponse is not called.
     */
    static class ListCallback extends JsonListCallBack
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

    /**
     * Transport errors and a null parsed response both reach onNetworkError on the list view.
     */
    static class UnparsedListCallback extends Callback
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
    		// A missing response yields a null parse result.
    		if (response == null) return null;
    		response.isSuccessful();
    		return null;
    	}
    }

    /**
     * The same behaviour as ListCallback.
     */
    static class ListCallback2 extends JsonListCallBack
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

    static class UnparsedListCallback2 extends Callback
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

    /**
     * The same behaviour as ListCallback.
     */
    static class ListCallback3 extends JsonListCallBack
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

    /**
     * Treats every result code other than -1 as success. For example, code 0 or 5 calls onSuccess.
     */
    static class LenientModelCallback extends JsonCallBack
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
    		// A null response, or code -1 with a null or blank message (such as "  "), counts as a
    		// network error. Code -1 with message "bad" calls onError with the callback id as the
    		// code and "bad" as the message.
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
    		// The parent handler runs after the view has been notified, including when the
    		// response is null.
    		super.onResponse(response, id);
    	}

    	protected LenientModelCallback()
    	{
    		super(null);
    	}
    }

    /**
     * The same behaviour as LenientModelCallback.
     */
    static class LenientModelCallback2 extends JsonCallBack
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

    	protected LenientModelCallback2()
    	{
    		super(null);
    	}
    }

    /**
     * The same behaviour as LenientModelCallback.
     */
    static class LenientModelCallback3 extends JsonCallBack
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

    	protected LenientModelCallback3()
    	{
    		super(null);
    	}
    }

    /**
     * Like ListCallback, but with no log line on a null model, and super.onResponse runs after the
     * view has been notified.
     */
    static class ForwardingListCallback extends JsonListCallBack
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

    /**
     * The same behaviour as LenientModelCallback.
     */
    static class LenientModelCallback4 extends JsonCallBack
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

    	protected LenientModelCallback4()
    	{
    		super(null);
    	}
    }

    /**
     * The same behaviour as LenientModelCallback.
     */
    static class LenientModelCallback5 extends JsonCallBack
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

    	protected LenientModelCallback5()
    	{
    		super(null);
    	}
    }
}
