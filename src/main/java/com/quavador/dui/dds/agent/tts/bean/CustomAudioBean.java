/*
 * Holds a name and a path, and is the element type of the Gson list token in TTSEngine; toString
 * prints both in single quotes.
 */
package com.quavador.dui.dds.agent.tts.bean;

public class CustomAudioBean {

    private String name;
    private String path;

    @Override
    public String toString() {
        return "CustomAudioBean{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
