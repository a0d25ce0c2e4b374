/*
 * Chat completion request body: role and content messages, a stream flag and a token limit.
 */
package com.draralin.record.openai;

import java.util.List;

public class OpenAiRequest {

    public List<Message> messages;
    public boolean stream;
    public int maxTokens;

    public static class Message {
        public String role;
        public String content;
    }
}
