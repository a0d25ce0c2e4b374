/*
 * Maps a Baidu recognition error code to a short Chinese text for the user.
 */
package com.draralin.record.baidu;

/**
 * A short description of a Baidu recognition error code.
 */
public class ErrorTranslation {

    public static String translate(int errorCode) {
        switch (errorCode) {
            // Codes 1 and 2 share the network-error text.
            case 1:
            case 2:
                return "网络错误";
            case 3:
                return "音频错误";
            case 4:
                return "协议错误";
            case 5:
                return "客户端错误";
            case 6:
                return "超时，没有说话";
            case 7:
                return "没有识别结果";
            case 8:
                return "引擎忙";
            case 9:
                return "缺少权限";
            default:
                // Unknown codes keep their number in the text so they can still be told apart.
                return "未知错误 " + errorCode;
        }
    }
}
