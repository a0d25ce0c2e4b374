/*
 * Wraps one shared Gson instance behind a lazily created singleton to turn JSON text into objects
 * and objects back into JSON. getInstance builds the instance once with double-checked locking,
 * and that constructor is what assigns the static Gson, so every call must go through getInstance
 * first. The instance methods are synchronized, so concurrent callers take turns.
 */
package com.quavador.libbase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonManager<T>{
    private static Gson helper;
    private static volatile JsonManager instance;

    private JsonManager() {
        helper = new Gson();
    }

    public static JsonManager getInstance() {

        if (instance == null) {
            synchronized (JsonManager.class) {
                if (instance == null) {
                    instance = new JsonManager();
                }
            }
        }
        return instance;
    }


    public synchronized List<T> getList(String json,Class<T> tClass) {
        // Parses the text as a JSON array, and getAsJsonArray fails on anything else. Each element
        // is then mapped to tClass on its own, keeping the array order.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement elem : array) {
            T response = helper.fromJson(elem,tClass);
            list.add(response);

        }
        return list;
    }
    public synchronized T get(String json,Class<T> tClass){
        return helper.fromJson(json,tClass);
    }

    public synchronized String toJson(Object obj){
        String json = helper.toJson(obj);
        return json;
    }
}
