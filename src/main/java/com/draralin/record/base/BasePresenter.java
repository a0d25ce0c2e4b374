/*
 * Nested callback classes turn HTTP results from the okhttp utility's Callback and the JSON
 * callback bases into calls on a BaseView or BaseViewList, tagging each call with the requestId
 * the caller stored. The view and requestId fields are package-private and never set in this
 * class, so whoever creates a callback must assign both before the request finishes; a null view
 * throws as soon as any branch dispatches. The model callbacks follow one of two rules: strict
 * ones accept only result code 1 as success, lenient ones accept anything but -1. The list
 * callbacks pass any non-null parsed list to the view without looking inside it.
 */
package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;
import java.util.ArrayList;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds no members of its own; its nested callbacks report results to a view by requestId.
 */
public abstract class BasePresenter {

    /**
     * Strict model callback: result code 1 goes to onDataLoaded, and any other code, e.g. 0, goes
     * to onError(0, message, requestId). It does not call super.onResponse.
     */
    static class ModelCallback extends JsonCallBack {
        BaseView view;

        /**
         * Echoed back to the view in every callback so one view can tell several requests apart;
         * the okhttp id parameter is not used for this.
         */
        int requestId;
            @Override
            public void onError(Call call, Exception e, int id) {
                // Runs the base error handler first, then reports a transport failure, which views
                // receive apart from server-side error codes.
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {
                // Only 1 means success; otherwise the numeric code and the message are forwarded
                // unchanged.
                if (response.getResultCode() == 1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                }
            }
        }

    /**
     * Same strict rule as ModelCallback, but a null parsed response is skipped without notifying
     * the view.
     */
    static class NullSafeModelCallback extends JsonCallBack {
        BaseView view;
        int requestId;

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {
                if (response != null) {
                    if (response.getResultCode() == 1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                    }
                }
                // Runs after the view has been notified, and also when the response is null.
                super.onResponse(response, id);
            }


    }

    /**
     * Same behaviour as NullSafeModelCallback.
     */
    static class NullSafeModelCallback2 extends JsonCallBack {
        BaseView view;
        int requestId;

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {
                if (response != null) {
                    if (response.getResultCode() == 1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                    }
                }
                super.onResponse(response, id);
            }


    }

    /**
     * NullSafeModelCallback rules, plus the transport exception is logged under the tag
     * BasePresenter before the view hears of it.
     */
    static class LoggingModelCallback extends JsonCallBack {
        BaseView view;
        int requestId;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                LogUtils.logException("BasePresenter", "onError",e);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {
                if (response != null) {
                    if (response.getResultCode() == 1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                    }
                }
                super.onResponse(response, id);
            }


    }

    /**
     * Applies the NullSafeModelCallback rules to models parsed by JsonDynamicDetailCallBack rather
     * than JsonCallBack.
     */
    static class DetailCallback extends JsonDynamicDetailCallBack {
        int requestId;
        BaseView view;

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response != null) {
                    if (response.getResultCode() == 1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                    }
                }
                super.onResponse(response, id);
            }


    }

    /**
     * List callback: any non-null parsed list goes to onListLoaded with the requestId first; an
     * empty list still counts as loaded.
     */
    static class ListCallback extends JsonListCallBack {
        BaseViewList view;
        int requestId;

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onListNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseListModel response, int id) {
                if (response != null) {
                    view.onListLoaded(requestId, response);
                } else {
                    // A null parse result is reported as onListError, kept apart from
                    // onListNetworkError, which only the transport failures in onError trigger.
                    LogUtils.log("onRequestError");
                    view.onListError(requestId);
                }
            }


    }

    /**
     * Extends the untyped Callback, so parsing happens in parseNetworkResponse below and its
     * return value is what onResponse receives.
     */
    static class UnparsedListCallback extends Callback {
        BaseViewList view;
        int requestId;
            @Override
            public void onResponse(Object response, int id) {
                // A null result is reported the same way as a transport failure.
                if (response == null) {
                    view.onListNetworkError(requestId);
                }else{
                    if (response instanceof ArrayList){

                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                    // Reports the failure directly; no base handler runs first.
                    view.onListNetworkError(requestId);
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if (response == null) {
                    return null;
                }
                response.isSuccessful();

                return null;
            }


    }

    /**
     * Same behaviour as ListCallback.
     */
    static class ListCallback2 extends JsonListCallBack {
        BaseViewList view;
        int requestId;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onListNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseListModel response, int id) {
                if (response != null) {
                    view.onListLoaded(requestId, response);
                } else {
                    LogUtils.log("onRequestError");
                    view.onListError(requestId);
                }
            }


    }

    /**
     * Same behaviour as UnparsedListCallback.
     */
    static class UnparsedListCallback2 extends Callback {
        BaseViewList view;

        int requestId;

            @Override
            public void onResponse(Object response, int id) {
                if (response == null) {
                    view.onListNetworkError(requestId);
                }else{
                    if (response instanceof ArrayList){

                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                    view.onListNetworkError(requestId);
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if (response == null) {
                    return null;
                }
                response.isSuccessful();

                return null;
            }


    }

    /**
     * Same behaviour as ListCallback.
     */
    static class ListCallback3 extends JsonListCallBack {
        BaseViewList view;
        int requestId;
        @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onListNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseListModel response, int id) {
                if (response != null) {
                    view.onListLoaded(requestId, response);
                } else {
                    LogUtils.log("onRequestError");
                    view.onListError(requestId);
                }
            }

    }

    /**
     * Lenient model callback: only -1 or a null response counts as failure. Example: code 0 or 200
     * goes to onDataLoaded; code -1 with message "timeout" goes to onError(id, "timeout",
     * requestId); code -1 with a null or blank message such as "  " falls back to onNetworkError.
     */
    static class LenientModelCallback extends JsonCallBack {
        BaseView view;
        int requestId;

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response == null || response.getResultCode() == -1) {
                    // The code passed to onError here is the callback's id argument, not the
                    // result code, and a message counts only if it is non-null and non-blank after
                    // trimming.
                    if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                        view.onError(id, response.getResultMessage(), requestId);
                    } else {
                        view.onNetworkError(requestId);
                    }
                } else {
                    if (response.getResultCode() != -1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(id, response.getResultMessage(), requestId);
                    }
                }

                // Runs after dispatch for every outcome, including a null response.
                super.onResponse(response, id);
            }


    }

    /**
     * Same rules as LenientModelCallback.
     */
    static class LenientModelCallback2 extends JsonCallBack {
        BaseView view;
        int requestId;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response == null || response.getResultCode() == -1) {
                    if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                        view.onError(id, response.getResultMessage(), requestId);
                    } else {
                        view.onNetworkError(requestId);
                    }
                } else {
                    if (response.getResultCode() != -1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(id, response.getResultMessage(), requestId);
                    }
                }

                super.onResponse(response, id);
            }
    }

    /**
     * Same rules as LenientModelCallback.
     */
    static class LenientModelCallback3 extends JsonCallBack {
        BaseView view;

        int requestId;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response == null || response.getResultCode() == -1) {
                    if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                        view.onError(id, response.getResultMessage(), requestId);
                    } else {
                        view.onNetworkError(requestId);
                    }
                } else {
                    if (response.getResultCode() != -1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(id, response.getResultMessage(), requestId);
                    }
                }

                super.onResponse(response, id);
            }


    }

    /**
     * Like ListCallback but without logging, and it calls super.onResponse after notifying the
     * view, also when the response is null.
     */
    static class ForwardingListCallback extends JsonListCallBack {
        int requestId;
        BaseViewList view;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onListNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseListModel response, int id) {
                if (response != null ) {
                    view.onListLoaded(requestId, response);
                } else {
                    view.onListError(requestId);
                }

                super.onResponse(response, id);
            }


    }

    /**
     * Same rules as LenientModelCallback.
     */
    static class LenientModelCallback4 extends JsonCallBack {
        int requestId;
        BaseView view;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response == null || response.getResultCode() == -1) {
                    if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                        view.onError(id, response.getResultMessage(), requestId);
                    } else {
                        view.onNetworkError(requestId);
                    }
                } else {
                    if (response.getResultCode() != -1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(id, response.getResultMessage(), requestId);
                    }
                }

                super.onResponse(response, id);
            }


    }

    /**
     * Same rules as LenientModelCallback.
     */
    static class LenientModelCallback5 extends JsonCallBack {
        int requestId;
        BaseView view;
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestId);
            }

            @Override
            public void onResponse(BaseModel response, int id) {

                if (response == null || response.getResultCode() == -1) {
                    if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                        view.onError(id, response.getResultMessage(), requestId);
                    } else {
                        view.onNetworkError(requestId);
                    }
                } else {
                    if (response.getResultCode() != -1) {
                        view.onDataLoaded(response, requestId);
                    } else {
                        view.onError(id, response.getResultMessage(), requestId);
                    }
                }

                super.onResponse(response, id);
            }


    }
}
