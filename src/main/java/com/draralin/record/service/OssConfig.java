package com.draralin.record.service;

import com.draralin.record.constant.SystemConfigConstant;

/**
 * Aliases of SystemConfigConstant values. Change them there, not here.
 */
public class OssConfig {

    public final static String ossEndpoint = SystemConfigConstant.OSS_ENDPOINT;
    public final static String ossBucket = SystemConfigConstant.OSS_BUCKET;
    public final static String ossAccessKeyId = SystemConfigConstant.OSS_ACCESS_KEY_ID;
    public final static String ossAccessKeySecret =SystemConfigConstant.OSS_ACCESS_KEY_SECRET;

}
