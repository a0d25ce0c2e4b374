/*
 * Parses an OkHttpUtils response body, which must be a bare JSON array, into an ArrayList with no
 * result-code wrapper, and signals a finish step through an Android Handler. The handler field is
 * built with the Looper of the thread that constructs the callback, so handleMessage, and through
 * notifyFinish the private onFinish, runs on that thread. One message is posted from onError and
 * one at the very start of parseNetworkResponse, before the body is read. The finish step
 * therefore fires once a response or error arrives, whether or not parsing later succeeds.
 */
package com.draralin.record.base.callback;

import android.os.Handler;
import android.os.Message;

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
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OKHTTP回调 动态泛型 功能：结果直接解析为集合
 */
public abstract class JsonListNoModelCallBack extends Callback<ArrayList> {
    //解析响应所用的目标类型
    private Type type = ArrayList.class;

    /**
     * Handler() binds to the constructing thread's Looper, so an instance must be created on a
     * thread that has one, such as the main thread, or the constructor throws; the inner class
     * also keeps this callback referenced while messages are queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyFinish(JsonListNoModelCallBack.this);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onError(Call call, Exception e, int id) {
        // The finish signal is posted before the trace is printed; handleMessage never reads
        // msg.what, so the value passed does not change what runs.
        handler.sendEmptyMessage(1);
        e.printStackTrace();
    }

    @Override
    public ArrayList parseNetworkResponse(Response response, int id) throws Exception {
        // Posted before parsing, so onFinish may run on the handler's thread while this background
        // parse is still going.
        handler.sendEmptyMessage(1);
        ArrayList listModel = null;
        try {
            String string = response.body().string();
            LogUtils.e("JsonListNoModelCallBack",string);
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            // With the raw ArrayList type, Gson fills the list with its default shapes, objects as
            // LinkedTreeMap and numbers as Double; a JSON object body instead of an array throws
            // here.
            listModel = gson.fromJson(string, type);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return listModel;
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
    public boolean validateReponse(Response response, int id) {
        return true;
    }

    @Override
    public void onResponse(ArrayList list, int id) {
    }


    //请求结束后经由Handler在主线程调用
    private void onFinish() {
    }

    /**
     * Static bridge that lets the Handler classes reach the private onFinish of a given instance.
     */
    static void notifyFinish(JsonListNoModelCallBack jsonListNoModelCallBack) {
        jsonListNoModelCallBack.onFinish();
    }

    /**
     * Handler variant that holds its callback in a field rather than an outer reference; any
     * message runs notifyFinish for that field's callback.
     */
    static class FinishHandler extends Handler {
        JsonListNoModelCallBack callBack;

        @Override
        public void handleMessage(Message msg) {
            JsonListNoModelCallBack.notifyFinish(this.callBack);
            super.handleMessage(msg);
        }
    }
}
