/*
 * Online recognition parameters; the constructor only calls the CommonRecogParams constructor and
 * adds nothing.
 */
package com.draralin.record.baidu.recognization.online;

import com.draralin.record.baidu.recognization.CommonRecogParams;

/**
 * 在线请求参数
 */
public class OnlineRecogParams extends CommonRecogParams {

    public OnlineRecogParams() {

        super();


    }
}
