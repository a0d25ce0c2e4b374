/*
 * Pretty-prints a message as indented JSON when it parses as an object or array, and otherwise
 * keeps it as is. It then logs the result line by line, with a printLine call before and after.
 */
package com.quavador.ailog;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLog extends BaseLog{

    /**
     * 把Json(.....String)格式化后打印出来
     *
     * @param tag  TAG
     * @param msg   打印内容
     * @param head  头部信息
     */
    public static void printJson(String tag, String msg, String head) {

        String message;

        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);//最重要的方法，就一行，返回格式化的json字符串，其中的数字4是缩进字符数

            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            // Text that starts with a brace or bracket but is not valid JSON falls back to the raw
            // message.
            message = msg;
        }

        printLine( tag, true );
        // With an empty head, the first split element is empty, so the first line printed is the
        // bar prefix alone.
        String str = head + Constant.lineSeparator +message;
        message = str;
        String[] lines = message.split(Constant.lineSeparator);//String.Split():例如："苹果,香蕉,梨"，分割出来就是："苹果"，"香蕉"，"梨"
        for (String line : lines) {
            Log.d(tag, "\u2551 " + line);
        }
        printLine( tag, false );

    }
}
