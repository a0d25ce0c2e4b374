package com.draralin.record.baidu.recognization.nlu;

import com.draralin.record.baidu.recognization.CommonRecogParams;

/**
 * nlu请求参数
 */

public class NluRecogParams extends CommonRecogParams {
}
