package com.quavador.dui.dds.agent.tts;

import com.google.gson.reflect.TypeToken;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;

import java.util.ArrayList;

/**
 * Subclassing keeps the ArrayList<CustomAudioBean> type argument readable at runtime through
 * getGenericSuperclass.
 */
class TTSEngine$3 extends TypeToken<ArrayList<CustomAudioBean>> {
    TTSEngine$3() {
    }
}
