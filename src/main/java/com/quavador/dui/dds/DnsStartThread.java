package com.quavador.dui.dds;

import com.quavador.ailog.AILog;
import com.quavador.ddsdns;

class DnsStartThread extends Thread {
    @Override
    public void run() {
        AILog.info("DDS", "ddsdns start before");
        AILog.info("DDS", "ddsdns start ret : " + ddsdns.start("127.0.0.1:5353"));
    }
}
