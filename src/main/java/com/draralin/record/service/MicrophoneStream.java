/*
 * Pull-mode audio source that records from the microphone. Construction describes 16 kHz, 16-bit
 * mono PCM and immediately starts an AudioRecord with the same settings on the voice-recognition
 * source. read hands captured bytes to the SDK's buffer, and close releases the recorder.
 */
package com.draralin.record.service;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

/**
 * 麦克风音频输入流
 * it is for speechService in mobile device
 */
public class MicrophoneStream extends PullAudioInputStreamCallback {

  private AudioRecord audioRecord;
  /**
   * Describes the same 16000 Hz, 16-bit, one-channel PCM that startRecording2 configures, so a
   * change to one must be matched in the other.
   */
  private final AudioStreamFormat streamFormat;

  /***
   * Constructor
   */
  public MicrophoneStream() {
    streamFormat = AudioStreamFormat.getWaveFormatPCM(16000, (short)16, (short)1);

    // Initialize audio capture device.
    startRecording2();
  }
  // Start capturing 16 kHz mono PCM from the microphone.
  @SuppressLint("MissingPermission")
  private void startRecording2(){
    AudioFormat audioFormat = new AudioFormat.Builder().setSampleRate(16000)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO).build();

    audioRecord = new AudioRecord.Builder().setAudioSource(
            MediaRecorder.AudioSource.VOICE_RECOGNITION)
            .setAudioFormat(audioFormat)
            .build();

    // Capture begins inside the constructor, so audio accumulates from construction onward. At
    // 16000 samples of 2 bytes, that is 32000 bytes per second.
    audioRecord.startRecording();
  }

  @Override
  public int read(byte[] dataBuffer) {
    // AudioRecord's byte count, or its negative error code, passes straight through to the SDK.
    return (int)audioRecord.read(dataBuffer, 0, dataBuffer.length);
  }

  @Override
  public void close() {
    audioRecord.release();
    // After this, audioRecord is null, so read must not be called once close has run.
    audioRecord = null;
  }
}
