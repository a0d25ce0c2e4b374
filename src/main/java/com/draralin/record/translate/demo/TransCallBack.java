package com.draralin.record.translate.demo;

/**
 * The translation of one text, or null when it failed.
 */
public interface TransCallBack {
    void onResult(String result);
}
