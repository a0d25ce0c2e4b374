package com.quavador.libbase;

import com.quavador.a.g;
import com.quavador.a.j;
import com.quavador.a.o;

import java.util.ArrayList;
import java.util.List;

public class JsonManager<T>{
    private static com.quavador.a.a_2 helper;
    private static volatile JsonManager instance;

    private JsonManager() {
        helper = new com.quavador.a.a_2();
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


    /**
     * Every method is synchronized, so calls on the single instance never use the shared static
     * helper at the same time.
     */
    public synchronized List<T> getList(String json,Class<T> tClass) {
        // The whole input must parse as a JSON array; each element is converted to tClass
        // separately and kept in order.
        g array = new o().c(json).i();
        List<T> list = new ArrayList<>();
        for (j elem : array) {
            T response = helper.j(elem,tClass);
            list.add(response);

        }
        return list;
    }
    public synchronized T get(String json,Class<T> tClass){
        return helper.m(json,tClass);
    }

    public synchronized String toJson(Object obj){
        String json = helper.p(obj);
        return json;
    }
}
