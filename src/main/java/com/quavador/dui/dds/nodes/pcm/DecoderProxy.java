/*
 * Builds an InitAudio decoder through reflection, passing the codec type as its constructor
 * argument, and looks up the decoder's syncFeed, start, stop and release methods.
 */
package com.quavador.dui.dds.nodes.pcm;

import com.quavador.ailog.AILog;
import com.quavador.kernel.InitAudio;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DecoderProxy {

    private Object decoder;
    private Method syncFeedMethod;
    private Method startMethod;
    private Method stopMethod;
    private Method releaseMethod;
    private Class decoderClass;
    private int decoderType;

    /**
     * Any reflection failure is only logged, so decoder and the Method fields may stay null;
     * callers get no exception.
     */
    private void createDecoder() {
        try {
            AILog.debug("DecoderProxy", "createDecoder");
            decoderClass =  InitAudio.class;
            Constructor cons = decoderClass.getDeclaredConstructor(int.class);
            decoder = cons.newInstance(new Object[]{decoderType});
            AILog.debug("DecoderProxy", "createDecoder success");

            syncFeedMethod = decoderClass.getMethod("syncFeed", byte[].class);
            startMethod = decoderClass.getMethod("start");
            stopMethod = decoderClass.getMethod("stop");
            releaseMethod = decoderClass.getMethod("release");
        } catch (Exception e) {
            AILog.error("DecoderProxy", "createDecoder error -> " + e.getMessage());
        }
    }

    /**
     * The type is stored before createDecoder runs, because the reflective constructor call reads
     * it.
     */
    public DecoderProxy(int type) {
        decoderType = type;
        createDecoder();
    }

}
