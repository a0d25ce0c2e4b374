/*
 * Turns upload requests into log entries and cached audio files, and passes them to channels of
 * the LogUploader obtained from the context on each call. The constructor reads the token and user
 * id from the config map, and the mic type and cache limit from PathConfig. upload builds a common
 * entry from the bean's session and option JSON. It caches audio while the cache folder stays
 * under the limit, then routes the log to a numbered channel or to the wakeup channel.
 * startUpload, getWaitTime and clearCache then act on those same channels.
 */
package com.quavador.ddsupload;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.bean.UploadBean;
import com.quavador.cache.CacheFile;
import com.quavador.kernel.Utils;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.file.FileUtils;
import com.quavador.util.CacheFileWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    private String token;
    private Context context;
    private String userId;
    private int micType;
    private int cacheSize;

    /**
     * Both config values are cast straight to String, so a non-String value throws
     * ClassCastException. A missing key leaves the field null, and upload then falls back to the
     * USER_ID setting.
     */
    public UploadManager(Context context, Map<String, Object> config) {
        this.context = context;

        this.token = (String) config.get("token");
        this.userId = (String) config.get("userId");


        // Both settings must parse as integers, or the constructor throws NumberFormatException.
        // Absent keys give mic type 1 and a limit of 1024, which is later compared against
        // FileUtils.getFolderSize of the cache path.
        micType = Integer.parseInt(PathConfig.getInstance().getOrDefault("MIC_TYPE", "1"));
        cacheSize = Integer.parseInt(PathConfig.getInstance().getOrDefault("CACHE_SIZE", "1024"));
    }


    /**
     * Writes the bytes to <cache path>/upload/<recordId><suffix> and returns that path, so record
     * id r1 with suffix .pcm gives .../upload/r1.pcm. The writer is closed before the path is
     * handed to a channel.
     */
    private String saveToCache(byte[] bytes, String recordId, String suffix) {
        String path = getCachePath() + File.separator + "upload" + File.separator + recordId + suffix;
        CacheFileWriter writefile = new CacheFileWriter(context);
        writefile.setPath(path);
        writefile.write(bytes);
        writefile.close();

        AILog.debug("Upload-Inner", "cache data size is -> " + bytes.length);
        AILog.debug("Upload-Inner", "file path is -> " + path);
        return path;
    }

    private String getCachePath() {
        String cachePath = PathConfig.getInstance().getOrDefault("CACHE_PATH", "player");
        // The default is used only when the key is absent; an empty configured value switches to
        // the app's external cache directory.
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        }
        return cachePath;
    }


    /**
     * Maps the mic type to a microphone layout and a scene. Any unlisted type, including the
     * default 1, gives layout 1 with scene aihome, while types 4 and 7 both give 2_car with scene
     * aicar.
     */
    private Map<String/*micMatri、scene*/, Object> buildSceneParams(int micType) {
        Map<String, Object> config = new HashMap<>();
        String micMatr = "1";
        String scene = "aihome";

        switch (micType) {
            case 2:
                micMatr = "4_line";
                scene = "aihome";
                break;
            case 3:
                micMatr = "6_circle";
                scene = "aihome";
                break;
            case 4:
                micMatr = "2_car";
                scene = "aicar";
                break;
            case 7:
                micMatr = "2_car";
                scene = "aicar";
                break;
            case 8:
                micMatr = "6_line";
                scene = "aihome";
                break;
            case 6:
                micMatr = "4_circle";
                scene = "aihome";
                break;
            case 5:
                micMatr = "2_line";
                scene = "aihome";
                break;
        }

        config.put("micMatri", micMatr);
        config.put("scene", scene);
        return config;
    }

    public void clearCache() {
        LogUploader.getUploader(context).channel(2).clearCache();
        LogUploader.getUploader(context).channel(1).clearCache();
        LogUploader.getUploader(context).wakeupChannel().clearCache();
    }

    /**
     * The public channel number is swapped before use: 1 starts internal channel 2, 2 starts
     * internal channel 1, 3 starts the wakeup channel, and any other value does nothing.
     */
    public void startUpload(int channel) {
        AILog.debug("Upload-Inner", "start upload...");
        if (channel == 1) {
            LogUploader.getUploader(context).channel(2).startUpload();
        } else if (channel == 2) {
            LogUploader.getUploader(context).channel(1).startUpload();
        } else if (channel == 3) {
            LogUploader.getUploader(context).wakeupChannel().startUpload();
        }
    }


    public void upload(UploadBean uploadBean) throws JSONException {
        // Empty data or option strings become empty objects, but the session string is parsed as
        // is, so an empty or malformed session throws JSONException before anything is cached.
        JSONObject local = new JSONObject(TextUtils.isEmpty(uploadBean.getData()) ? "{}" : uploadBean.getData());
        JSONObject option = new JSONObject(TextUtils.isEmpty(uploadBean.getOption()) ? "{}" : uploadBean.getOption());
        JSONObject session = new JSONObject(uploadBean.getSession());
        Map<String, Object> uploadEntry = new HashMap<>();//dds、wkp通道上传

        //公共参数
        uploadEntry.put("tag", buildTag(uploadBean.getModule()));
        uploadEntry.put("mode", "");
        uploadEntry.put("module", uploadBean.getModule());
        uploadEntry.put("sessionId", session.optString("sessionId"));
        uploadEntry.put("productVersion", session.optString("productVersion"));
        uploadEntry.put("userId", TextUtils.isEmpty(userId) ? PathConfig.getInstance().get("USER_ID") : userId);
        uploadEntry.put("appKey", "");
        // A recordId in the option wins; otherwise Utils supplies a fresh one. The same id names
        // the cached audio file and the log entry.
        String recordId  = option.optString("recordId", Utils.get_recordid());
        uploadEntry.put("contextId", session.optString("contextId"));
        uploadEntry.put("recordId", recordId);

        Map<String, Object> extras = new HashMap<>();
        switch (uploadBean.getModule()) {
            case "local_wakeup":

                // A tag of -1 only caches the audio as .ogg on the wakeup channel, when audio is
                // present and the folder is under the limit, then returns without logging. Any
                // other tag resets the uploader first.
                if (TextUtils.equals(local.optString("tag"), "-1")) {
                    if (FileUtils.getFolderSize(getCachePath()) < cacheSize && uploadBean.getAudio() != null) {
                        CacheFile cacheFile = new CacheFile();
                        cacheFile.setPath(saveToCache(uploadBean.getAudio(), recordId, ".ogg"));
                        cacheFile.setSuffix(".ogg");
                        LogUploader.getUploader(context).wakeupChannel().cache(cacheFile);
                        AILog.debug("Upload-Inner", "only wkp ogg, cache file");
                    }

                    return;
                } else {
                    LogUploader.getUploader(context).reset();
                }

                int wakeupLogType;
                // status 1: 唤醒, 4: 预唤醒
                int status = option.optInt("status", 1);
                boolean cachePcm = false;
                // Status 1 with cached data on channel 2 picks type 2, and status 4 with cached
                // data on channel 1 picks type 1. Every other case still logs on channel 2 but
                // saves no PCM; for example, status 4 while channel 1 is empty gives type 2.
                if (status == 1 && LogUploader.getUploader(context).channel(2).hasCache()) {
                    wakeupLogType = 2;
                    cachePcm = true;
                    AILog.debug("Upload-Inner", "wkp happened");
                } else if (status == 4 && LogUploader.getUploader(context).channel(1).hasCache()) {
                    wakeupLogType = 1;
                    cachePcm = true;
                    AILog.debug("Upload-Inner", "pre wkp happened");
                } else {
                    AILog.warn("Upload-Inner", "invalid wkp upload mode, ignore upload");
                    wakeupLogType = 2;
                }


                Map<String, Object> scene = buildSceneParams(micType);
                extras.put("mic_matrix", scene.get("micMatri"));
                extras.put("scene", scene.get("scene"));
                extras.put("wakeup_log_type", wakeupLogType);

                uploadEntry.put("wakeupType", wakeupLogType);

                // audioUrl is set only when the PCM file is actually saved, and that file goes to
                // the same channel that receives the log below.
                if (cachePcm && FileUtils.getFolderSize(getCachePath()) < cacheSize && uploadBean.getAudio() != null) {
                    AILog.verbose("Upload-Inner", "wakeupType is -> " + wakeupLogType + "\tcache wkp data locally");
                    uploadEntry.put("audioUrl", recordId + ".pcm");
                    LogUploader.getUploader(context).channel(wakeupLogType).cacheFile(saveToCache(uploadBean.getAudio(), recordId, ".pcm"));
                }

                extras.put("upload_entry", uploadEntry);
                AILog.debug("Upload-Inner", "cache log to upload");
                LogUploader.getUploader(context).channel(wakeupLogType).uploadLog(buildTag(uploadBean.getModule()), "info", uploadBean.getModule(), recordId, local, option, extras);


                break;

            default:
                // Other modules send both the optional .ogg file and the log through the wakeup
                // channel.
                if (uploadBean.getAudio() != null && FileUtils.getFolderSize(getCachePath()) < cacheSize) {
                    CacheFile cacheFile = new CacheFile();
                    cacheFile.setPath(saveToCache(uploadBean.getAudio(), recordId, ".ogg"));
                    cacheFile.setSuffix(".ogg");
                    LogUploader.getUploader(context).wakeupChannel().cache(cacheFile);
                }

                extras.put("upload_entry", uploadEntry);
                LogUploader.getUploader(context).wakeupChannel().uploadLog(buildTag(uploadBean.getModule()), "info", uploadBean.getModule(), recordId, local, option, extras);
                break;
        }


    }

    /**
     * 获取上传的等待时间。
     *
     * @param channel 通道
     * @return 等待时间
     */
    public long getWaitTime(int channel) {
        // Uses the same swapped mapping as startUpload; any channel other than 1 or 2 returns a
        // fixed 60000 ms.
        if (channel == 1) {
            return LogUploader.getUploader(context).channel(2).getWaitTime();
        } else if (channel == 2) {
            return LogUploader.getUploader(context).channel(1).getWaitTime();
        } else {
            return 1 * 60 * 1000;
        }

    }


    /**
     * For example, module local_wakeup gives the tag local_wakeup_input_output.
     */
    private String buildTag(String module) {
        return module + "_input_output";
    }


    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
