/*
 * Parses an OkHttpUtils response into a BaseModel subclass of the Type given at construction, in
 * the same steps as JsonCallBack, and differs only in which LogUtils class writes the log line.
 * The parsed model is returned with no check of its contents, and it is null for an empty body.
 * onResponse is empty and onError only prints the stack trace, so subclasses such as
 * DetailCallback in MyHttpUtils supply the delivery to a view.
 */
package com.draralin.record.base.callback;

import com.draralin.record.base.model.BaseModel;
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
 * OKHTTP回调 动态泛型 功能：fromJson Gson
 */
public abstract class JsonDynamicDetailCallBack extends Callback<BaseModel> {
    //解析响应所用的目标类型
    private Type   type;

    /**
     * Leaves type null; only the Type constructor assigns it before Gson uses it.
     */
    public JsonDynamicDetailCallBack() {
    }

    public JsonDynamicDetailCallBack(Type type) {
        this.type = type;
    }
    /**
     * Package-private tag, read only by the log call in parseNetworkResponse.
     */
    String TAG="JsonDynamicDetailCallBack";
    /**
     * Same parsing as JsonCallBack, but the body and status are logged under TAG. Dates are read
     * as numeric milliseconds. A failed body read is rethrown. Gson parse errors are not caught
     * here.
     */
    @Override
    public BaseModel parseNetworkResponse(Response response, int id) throws Exception {

        BaseModel listModel = null;
        try {
            // Read once into a string because the body stream cannot be consumed a second time.
            String string = response.body().string();
            LogUtils.e(TAG,string+"    "+response.code());

            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    // Example: the number 1500000000000 becomes new Date(1500000000000L); a
                    // non-numeric string throws and aborts the parse.
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            listModel = gson.fromJson(string, type);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // No result-code or data check happens here, unlike JsonListCallBack.
        if (listModel != null) {
            return listModel;
        }
        return null;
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
     * Prints the trace only; the view is notified by subclasses that override this.
     */
    @Override
    public void onError(Call call, Exception e, int id) {

        e.printStackTrace();
    }

    @Override
    public void onResponse(BaseModel baseModel, int id) {


    }

    /**
     * Always true, so error statuses are parsed like successful ones.
     */
    @Override
    public boolean validateReponse(Response response, int id) {
        return true;
    }
}
