/*
 * Text-to-speech in three calls. requestToken posts an empty body to the issueToken endpoint and
 * keeps the answer in the static token. synthesize posts SSML with that token as a bearer header,
 * writes the returned MP3 into the cache directory and reports the file's path. playAudio plays
 * the file and replaces whatever player MicsoftUtil holds. The first two block on the network, so
 * callers run them off the main thread, as MyService does on its executor.
 */
package com.draralin.record.translate;

import android.content.Context;
import android.media.MediaPlayer;

import com.draralin.record.model.TransLateModel;
import com.draralin.record.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Speech synthesis through the Microsoft speech REST service: a token, then SSML to an MP3 file,
 * then playback. The service address is the "microsoft_tts_url" setting, the key and region the
 * "microsoft_key" and "microsoft_region" settings.
 */
public class MicsoftTtsUtil {

    public interface OnTokenListener {
        void onError3(String error, String token);

        void onToken(String token);
    }

    public interface OnAudioFileListener {
        void onError2(String requestErrorMsg, String requestErrorTitle);

        void onAudioReady(String audioFilePath);
    }

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Shared by all callers and empty until a request succeeds. A failed request keeps the
     * previous value, which is passed to onError3.
     */
    static String token = "";

    static String ttsUrl() {
        return SharedPreferencesUtil.getString("cySpName", "microsoft_tts_url", "http://127.0.0.1:8080/tts");
    }

    /** Runs on the calling thread. */
    public static void requestToken(Context context, OnTokenListener listener) {
        Request request = new Request.Builder()
                .url(ttsUrl() + "/sts/v1.0/issueToken")
                .header("Ocp-Apim-Subscription-Key", SharedPreferencesUtil.getString("cySpName", "microsoft_key", ""))
                .post(RequestBody.create(null, new byte[0]))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                token = response.body().string();
                listener.onToken(token);
            } else {
                // A non-2xx answer is reported as "HTTP " followed by the status code.
                listener.onError3("HTTP " + response.code(), token);
            }
        } catch (Exception e) {
            // String.valueOf turns a missing message into the text "null" instead of passing a
            // null argument.
            listener.onError3(String.valueOf(e.getMessage()), token);
        }
    }

    /** Speaks the model's translation with its female voice; runs on the calling thread. */
    public static void synthesize(Context context, TransLateModel model, OnAudioFileListener listener) {
        // The language tag comes from the model's Microsoft code and the voice from its female
        // voice name, so both must be set before this call.
        String ssml = "<speak version='1.0' xml:lang='" + model.getMicrosoft_code() + "'><voice name='"
                + model.getMicrosoft_tts_female() + "'>" + escape(model.getTransContent()) + "</voice></speak>";
        Request request = new Request.Builder()
                .url(ttsUrl() + "/cognitiveservices/v1")
                .header("Authorization", "Bearer " + token)
                .header("X-Microsoft-OutputFormat", "audio-16khz-32kbitrate-mono-mp3")
                .post(RequestBody.create(MediaType.get("application/ssml+xml"), ssml))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                listener.onError2("HTTP " + response.code(), "tts");
                return;
            }
            // The MP3 goes into the app's cache directory, named by the current time in
            // milliseconds.
            File file = new File(context.getCacheDir(), "tts_" + System.currentTimeMillis() + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
            listener.onAudioReady(file.getAbsolutePath());
        } catch (Exception e) {
            listener.onError2(String.valueOf(e.getMessage()), "tts");
        }
    }

    public static void playAudio(File file, MediaPlayer.OnCompletionListener onCompletion) {
        // Any earlier player is stopped and released first, so only one plays at a time.
        MicsoftUtil.stopPlayback();
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(onCompletion);
            player.prepare();
            player.start();
            // The player is stored only after it has started, so MicsoftUtil never holds a player
            // that failed to prepare.
            MicsoftUtil.player = player;
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            // On failure the completion listener is still called, with a null player.
            onCompletion.onCompletion(null);
        }
    }

    private static String escape(String text) {
        // The & is replaced first so that the & of the entities added for < and > is not escaped
        // again; for example "a<b&c" becomes "a&lt;b&amp;c".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
