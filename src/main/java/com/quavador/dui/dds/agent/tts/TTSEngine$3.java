package com.quavador.dui.dds.agent.tts;

import com.quavador.a.c.a_2;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;

import java.util.ArrayList;

/**
 * Subclassing keeps the ArrayList<CustomAudioBean> type argument readable at runtime through
 * getGenericSuperclass.
 */
class TTSEngine$3 extends a_2<ArrayList<CustomAudioBean>> {
    TTSEngine$3() {
    }
}
