/*
 * Holds a skill id and name, and toString prints both quoted, so a null id shows as id='null'.
 */
package com.quavador.dui.dds.agent;

public class SkillConfig {

    private String id;
    private String name;

    @Override
    public String toString() {
        return "SkillConfig{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
