// Stand-in for the Baidu speech SDK (com.baidu.speech, cloud speech with native libraries, not served
// by any registry): the recogniser's event listener.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
