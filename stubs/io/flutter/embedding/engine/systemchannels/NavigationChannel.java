/*
 * Stand-in for the Flutter embedding (io.flutter, not served by any Maven registry): a plain host
 * with no Dart VM. Messages sent on a channel reach the handler registered for it on the same
 * messenger, so the Dart side's calls can be made from Java.
 */
package io.flutter.embedding.engine.systemchannels;

/** The route the Dart app starts on; with no Dart app to read it, it is not kept. */
public class NavigationChannel {
    public void setInitialRoute(String initialRoute) {
    }
}
