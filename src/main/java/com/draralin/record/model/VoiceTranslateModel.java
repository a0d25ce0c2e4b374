/*
 * Declares only empty nested static classes, with no fields, methods or behavior.
 */
package com.draralin.record.model;

public class VoiceTranslateModel {


    public static class WsBean {
        public static class CwBean {
        }
    }
}
