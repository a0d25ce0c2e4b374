/*
 * Exposes the object-storage endpoint, bucket and access-key settings as public mutable statics,
 * each copied from SystemConfigConstant when the class loads.
 */
package com.draralin.record.service;

import com.draralin.record.constant.SystemConfigConstant;

public class OssConfig {

    public static String ossEndpoint = SystemConfigConstant.OSS_ENDPOINT;
    public static String ossBucket = SystemConfigConstant.OSS_BUCKET;
    public static String ossAccessKeyId = SystemConfigConstant.OSS_ACCESS_KEY_ID;
    public static String ossAccessKeySecret =SystemConfigConstant.OSS_ACCESS_KEY_SECRET;

}
