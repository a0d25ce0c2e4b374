package com.draralin.record.baidu.recognization.offline;

import com.draralin.record.baidu.recognization.CommonRecogParams;

/**
 * 离线请求参数
 */

public class OfflineRecogParams extends CommonRecogParams {
}
