/*
 * Turns an OkHttpUtils response into a BaseModel subclass chosen by the Type given at
 * construction, and leaves delivery to subclasses. The library passes each response to
 * parseNetworkResponse and hands its return value to onResponse, or an exception to onError. Here
 * onResponse does nothing and onError only prints the stack trace, so subclasses such as those in
 * MyHttpUtils override both to reach a view. The type field is the only state, and it is fixed per
 * instance.
 */
package com.draralin.record.base.callback;

import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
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
public abstract class JsonCallBack extends Callback<BaseModel> {
    //解析响应所用的目标类型
    private Type   type;

    /**
     * Leaves type null; only the Type constructor sets it, and parseNetworkResponse hands type
     * straight to Gson.
     */
    public JsonCallBack() {
    }

    public JsonCallBack(Type type) {
        this.type = type;
    }

    /**
     * Reads the body, logs it with the HTTP status and parses it into type. Dates are read as
     * numeric milliseconds. A failed body read is rethrown. Other exceptions, Gson parse errors
     * among them, are not caught here.
     */
    @Override
    public BaseModel parseNetworkResponse(Response response, int id) throws Exception {

        BaseModel listModel = null;
        try {
            // The body stream can be consumed only once, so the whole text is kept in this string
            // for both the log line and Gson.
            String string = response.body().string();
            LogUtils.print(string+"    "+response.code());

            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    // A JSON number such as 1500000000000 becomes that many milliseconds since the
                    // epoch; non-numeric text makes getAsLong throw, which ends the parse.
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            listModel = gson.fromJson(string, type);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Both branches return listModel as it is, so an empty body, which Gson maps to null,
        // reaches onResponse as null.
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

    @Override
    public void onError(Call call, Exception e, int id) {

        e.printStackTrace();
    }

    @Override
    public void onResponse(BaseModel baseModel, int id) {


    }

    /**
     * Returning true sends responses of every HTTP status, 4xx and 5xx included, to
     * parseNetworkResponse rather than to onError.
     */
    @Override
    public boolean validateReponse(Response response, int id) {
        return true;
    }
}
