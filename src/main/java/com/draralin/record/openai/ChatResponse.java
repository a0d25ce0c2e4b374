/*
 * Reply type for OpenAiService.createCompletion, with a nested Choice; neither declares any
 * members.
 */
package com.draralin.record.openai;

public class ChatResponse {

    public static class Choice {
    }
}
