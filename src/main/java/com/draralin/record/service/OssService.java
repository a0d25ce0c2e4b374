/*
 * Uploads one local file per call into a fixed OSS bucket through the given OSSClient. uploadFile
 * returns at once, and the SDK then reports progress, success and failure to an optional
 * OssLister, with any error reduced to a single message string.
 */
package com.draralin.record.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads local files to one OSS bucket and reports each transfer to an OssLister.
 */
public class OssService {

    public OSSClient ossClient;
    private final String bucket;
    private final UIDisplayer displayer;

    public OssService(OSSClient ossClient, String bucket, UIDisplayer displayer) {
        this.ossClient = ossClient;
        this.bucket = bucket;
        this.displayer = displayer;
    }

    /**
     * Progress is reported in whole percent.
     */
    public void uploadFile(String objectName, String localPath, final OssLister lister) {
        // The object name is the key inside the bucket; the local path names the file to send.
        PutObjectRequest request = new PutObjectRequest(bucket, objectName, localPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putRequest, long currentSize, long totalSize) {
                // A null lister is ignored, and a zero total size is skipped to avoid dividing by
                // zero. Multiplying before dividing gives whole percents: 512 of 2048 bytes gives
                // 25, and 999 of 1000 gives 99.
                if (lister != null && totalSize > 0) {
                    lister.onProgress((int) (currentSize * 100 / totalSize));
                }
            }
        });
        ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult result) {
                if (lister != null) {
                    lister.onComplete();
                }
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientException, ServiceException serviceException) {
                if (lister != null) {
                    // The client exception's message is used first, then the service exception's
                    // raw message, then an empty string.
                    String error = clientException != null ? clientException.getMessage()
                            : serviceException != null ? serviceException.getRawMessage() : "";
                    lister.onFailure(error);
                }
            }
        });
    }
}
