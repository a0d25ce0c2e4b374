// Stand-in for the Baidu speech SDK (com.baidu.tts.client.TtsMode): the synthesis modes.
package com.baidu.tts.client;

public enum TtsMode { ONLINE, MIX, OFFLINE }
