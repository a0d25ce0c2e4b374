package com.draralin.record.service;

/**
 * Callback interface that reports integer progress, a failure message, or completion.
 */
public interface OssLister {

    public void onProgress(int progress);
    public void onFailure(String error);
    public void onComplete();

}
