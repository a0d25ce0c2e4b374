/*
 * Turns a Retrofit response body into an object: the whole body is read into a string and logged
 * at error level, then the Gson type adapter parses that string.
 */
package com.draralin.record.openai;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter2<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter2(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String body2 = value.string();
        Log.e("TAG","response:"+body2);
        // the body can only be read once, so parse the text that was already read
        JsonReader jsonReader = gson.newJsonReader(new StringReader(body2));
        try {

            // Lenient mode lets the reader accept non-strict JSON, such as unquoted names or
            // single-quoted strings.
            jsonReader.setLenient(true);
            return adapter.read(jsonReader);
        }catch (Exception e){
            Log.e("TAG","convert",e);
            // Any parse failure, including a runtime exception, reaches the caller as an
            // IOException that wraps the cause.
            throw new IOException(e);
        } finally {
            // The body is closed whether parsing succeeds or fails.
            value.close();
        }

    }
}
