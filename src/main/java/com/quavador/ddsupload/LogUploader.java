/*
 * Buffers JSON log entries and cached audio file paths per named channel and posts them over HTTP
 * on the UploadService worker. uploadLog adds an entry and starts a send once the buffer reaches
 * LiteConfig.maxLogLines; startUpload can also be called directly. send takes a snapshot of both
 * lists, posts the logs as one JSON array, then posts each audio file that still exists. Only what
 * was actually posted is removed, so entries added in the meantime stay buffered. The retry and
 * error counters in LiteConfig are shared by all channels under the LiteConfig class lock.
 */
package com.quavador.ddsupload;

import android.content.Context;

import com.quavador.ailog.AILog;
import com.quavador.cache.CacheFile;
import com.quavador.lite.LiteConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects upload logs and cached audio per channel and sends them to the log server
 * (LiteConfig.logUrl: logs as a JSON array to /log, each audio file to /audio) on the
 * UploadService worker. Channels 1 and 2 hold pre-wakeup and wakeup audio, the wakeup channel
 * everything else. A failed send keeps the data for the next round, until LiteConfig.maxRetries
 * failures in a row.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";
    /**
     * Volatile so that double-checked locking publishes a fully built instance.
     */
    private static volatile LogUploader instance;

    /**
     * This is the context from the first getUploader call; contexts passed in later calls are
     * ignored.
     */
    private final Context context;
    /**
     * Filled lazily by channel(id) and guarded by the uploader's own monitor.
     */
    private final Map<Integer, Channel> channels = new HashMap<>();
    /**
     * Kept outside the map, so channel(id) never returns it whatever the id.
     */
    private final Channel wakeupChannel = new Channel("wkp");

    private LogUploader(Context context) {
        this.context = context;
    }

    public static LogUploader getUploader(Context context) {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The same id always gives the same Channel. A new id creates one named "ch" + id; for
     * example, 3 gives "ch3".
     */
    public synchronized Channel channel(int id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            channel = new Channel("ch" + id);
            channels.put(id, channel);
        }
        return channel;
    }

    public Channel wakeupChannel() {
        return wakeupChannel;
    }

    /**
     * A new wakeup round: failures of the previous ones no longer count against the retry limit.
     */
    public void reset() {
        // Taken under the same lock send uses, so a send never sees one counter cleared and the
        // other not.
        synchronized (LiteConfig.class) {
            LiteConfig.retryCount = 0;
            LiteConfig.errorCount = 0;
        }
    }

    /**
     * An inner, not static, class because startUpload needs the uploader's context.
     */
    public class Channel {
        private final String name;
        /**
         * Both lists are guarded by the channel's own monitor.
         */
        private final List<JSONObject> logs = new ArrayList<>();
        private final List<CacheFile> files = new ArrayList<>();

        Channel(String name) {
            this.name = name;
        }

        public synchronized boolean hasCache() {
            return !files.isEmpty();
        }

        public void cacheFile(String path) {
            CacheFile file = new CacheFile();
            file.setPath(path);
            // The suffix runs from the last dot: "/a/b.ogg" gives ".ogg", and a path with no dot
            // gives "".
            int dot = path.lastIndexOf('.');
            file.setSuffix(dot >= 0 ? path.substring(dot) : "");
            cache(file);
        }

        public synchronized void cache(CacheFile file) {
            files.add(file);
        }

        /**
         * Deletes the files from disk, ignoring whether each delete succeeded, then forgets them
         * all.
         */
        public synchronized void clearCache() {
            for (CacheFile file : files) {
                new File(file.getPath()).delete();
            }
            files.clear();
        }

        public long getWaitTime() {
            return LiteConfig.logFlushInterval;
        }

        public void uploadLog(String tag, String level, String module, String recordId, JSONObject local,
                              JSONObject option, Map<String, Object> extras) {
            // With logging disabled, nothing is built or buffered, and no send is triggered.
            if (!LiteConfig.enableLog) {
                return;
            }
            JSONObject entry = new JSONObject();
            try {
                entry.put("tag", tag);
                entry.put("level", level);
                entry.put("module", module);
                entry.put("recordId", recordId);
                entry.put("timestamp", System.currentTimeMillis());
                entry.put("channel", name);
                entry.put("local", local);
                entry.put("option", option);
                JSONObject extra = new JSONObject();
                // extras must not be null, or this loop throws NullPointerException. Map values
                // are wrapped as JSONObject; any other value is put as it is.
                for (Map.Entry<String, Object> e : extras.entrySet()) {
                    Object value = e.getValue();
                    extra.put(e.getKey(), value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
                }
                entry.put("extras", extra);
            } catch (JSONException e) {
                AILog.error(TAG, "bad log entry: " + e.getMessage());
                return;
            }
            boolean full;
            // The add and the size check happen under the lock, but the upload starts outside it,
            // so the submit never runs under the channel monitor.
            synchronized (this) {
                logs.add(entry);
                // With maxLogLines 50, the 50th buffered entry triggers a send. Each later entry
                // triggers another send until the buffer is emptied.
                full = logs.size() >= LiteConfig.maxLogLines;
            }
            if (full) {
                startUpload();
            }
        }

        public void startUpload() {
            // submit returns false while the service is stopped. The task is then dropped, and the
            // data stays buffered for a later trigger.
            if (!UploadService.getInstance(context).submit(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            })) {
                AILog.warn(TAG, name + ": upload service not started");
            }
        }

        private void send() {
            synchronized (LiteConfig.class) {
                // Once retryCount reaches maxRetries, every channel skips its sends until reset().
                // For example, with maxRetries 3, three failed sends in a row make the fourth
                // return at once.
                if (LiteConfig.retryCount >= LiteConfig.maxRetries) {
                    return;
                }
            }
            List<JSONObject> batch;
            List<CacheFile> audio;
            // The snapshot is copied under the lock, but the network work runs outside it, so
            // uploadLog is not blocked during a post.
            synchronized (this) {
                batch = new ArrayList<>(logs);
                audio = new ArrayList<>(files);
            }
            try {
                // Logs go first. If their post throws, no audio is sent this round.
                if (!batch.isEmpty()) {
                    post(LiteConfig.logUrl + "/log", "application/json",
                            new JSONArray(batch).toString().getBytes(StandardCharsets.UTF_8));
                    synchronized (this) {
                        // Removes only the posted entry objects, so entries added after the
                        // snapshot stay for the next send.
                        logs.removeAll(batch);
                    }
                }
                for (CacheFile file : audio) {
                    File f = new File(file.getPath());
                    // A path that no longer exists is skipped, yet it is still dropped from the
                    // list below.
                    if (f.isFile()) {
                        String name = f.getName();
                        post(LiteConfig.logUrl + "/audio?name=" + URLEncoder.encode(name, "UTF-8"),
                                "application/octet-stream", Files.readAllBytes(f.toPath()));
                        // A file is deleted only after a 2xx reply. If a post throws, that file
                        // stays on disk and in the list, while files posted before it are already
                        // gone.
                        f.delete();
                    }
                    synchronized (this) {
                        files.remove(file);
                    }
                }
                synchronized (LiteConfig.class) {
                    // Cleared only when the whole snapshot was posted.
                    LiteConfig.retryCount = 0;
                }
            } catch (IOException e) {
                AILog.warn(TAG, name + ": upload failed: " + e.getMessage());
                synchronized (LiteConfig.class) {
                    LiteConfig.retryCount++;
                    LiteConfig.errorCount++;
                }
            }
        }
    }

    /**
     * Sends one POST and turns any status other than 2xx into IOException. For example, 302 / 100
     * is 3, so it throws, while 204 / 100 is 2, so it passes.
     */
    private static void post(String url, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(LiteConfig.connectTimeout);
            connection.setReadTimeout(LiteConfig.readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            // The stream is closed before the status is read, which ends the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
