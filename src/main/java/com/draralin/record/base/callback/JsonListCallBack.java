/*
 * Parses an OkHttpUtils response into a paged BaseListModel of the Type given at construction and
 * filters it, so onResponse sees either usable data or null. After reading and logging the body,
 * it parses with an epoch-millisecond Date adapter. It then returns the model only when its result
 * code is 1 and its data is non-null, and null in every other case. A failed body read is printed
 * and rethrown; other exceptions leave the method uncaught. Subclasses override onResponse and
 * onError to deliver the outcome.
 */
package com.draralin.record.base.callback;

import android.text.TextUtils;

import com.draralin.record.core.model.BaseListModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.just.agentweb.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OKHTTP回调 动态泛型 功能：Data有分页数据  DataResult
 */
public abstract class JsonListCallBack extends Callback<BaseListModel> {
    //解析响应所用的目标类型
    private Type type;

    public JsonListCallBack() {
    }

    public JsonListCallBack(Type type) {
        this.type = type;
    }
    /**
     * Package-private tag used for both log calls below.
     */
    String TAG="JSONCallBackLIST";
    @Override
    public BaseListModel parseNetworkResponse(Response response, int id) throws Exception {
        BaseListModel listModel=null;
        try {
            // The body is consumed once and only the text is logged, not the HTTP status.
            String string = response.body().string();
            LogUtils.e(TAG,string);
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    // Numeric dates only: 1500000000000 becomes new Date(1500000000000L);
                    // non-numeric text throws.
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            // An empty body parses to null, and getResultCode below then throws
            // NullPointerException, which the IOException catch does not handle.
            listModel =  gson.fromJson(string, type);
            // The result code is checked before the HTTP status, so a 403 whose body carries
            // result code 1 and data is still returned as a model.
            if (listModel.getResultCode() == 1) {
                if (listModel.getData()==null){
                    return null;
                }
                return listModel;
            }else if (response.code()==403){
                LogUtils.e(TAG,"JSONCallBackLIST");
                return null;
            }else if (!TextUtils.isEmpty(listModel.getResultMessage())){
            }
            // Every result code other than 1 without a 403 ends here; the result-message branch
            // above is empty, so that message is not passed on.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        super.inProgress(progress, total, id);
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
    }

    /**
     * Always true, so 4xx and 5xx bodies are parsed and judged by their result code.
     */
    @Override
    public boolean validateReponse(Response response, int id) {
        return true;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Prints only; subclasses override this to report the failure.
        e.printStackTrace();
    }
    @Override
    public void onResponse(BaseListModel model, int id) {

    }
}
