/*
 * Stand-in for the Flutter embedding (io.flutter, not served by any Maven registry): a plain host
 * with no Dart VM. Messages sent on a channel reach the handler registered for it on the same
 * messenger, so the Dart side's calls can be made from Java.
 */
package io.flutter.plugin.common;

/**
 * Carries messages between the Dart side and the platform side on named channels. Without a Dart
 * VM messages are passed as objects, not encoded bytes.
 */
public interface BinaryMessenger {

    /** Sends a message on a channel; the handler set for that channel gets it, on this thread. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or, with null, removes) the one handler of a channel; a later handler replaces it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        /** null means the handler did not implement the message. */
        void reply(Object reply);
    }
}
