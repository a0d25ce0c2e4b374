/*
 * Prepares the speech runtime's on-device data directory and then starts it. The bundled or
 * configured dds.bin is unpacked, the duicore and custom resource zips are re-extracted only when
 * keys.json flags, stored .md5sum files and checkIntact markers call for it, and the resulting
 * paths are written into the shared DDSConfig. That config is then turned into a Lua search-path
 * script, which goes either to CoreManager or to the lasa interpreter. start() keeps a fixed
 * order: data preparation sets DATA_HOME, which launchLuaRuntime reads, and the nodes start only
 * after the runtime launched. shutdown() stops the nodes and sends "/bus/exit" on a helper thread.
 */
package com.quavador.dui.dds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.util.FileUtil2;
import com.quavador.bootloader.BootConfig;
import com.quavador.bootloader.CoreManager;
import com.quavador.bootloader.NodeManager;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.auth.AccessTokenManager;
import com.quavador.dui.dds.nodes.LocalPlayerNode;
import com.quavador.dui.dds.nodes.RecorderNode;
import com.quavador.dui.dds.utils.AssetsUtil;
import com.quavador.dui.dds.utils.DeviceUtil;
import com.quavador.dui.dds.utils.FileUtils;
import com.quavador.dui.dds.utils.PrefUtil;
import com.quavador.dui.oauth.OAuthSdk;
import com.quavador.lasa;
import com.quavador.libbase.config.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start() returns 0 on success. It returns 1 when dds.bin cannot be extracted, or when
 * unpackDuiCore fails with a negative code. It returns 4 when free space is below requiredSpace,
 * and 2 when the Lua script returns non-zero.
 */
public class DdsBootloader {
    private Context context;
    /**
     * Filled in the constructor. startNodes and stopNodes walk this list in insertion order, so
     * the recorder node always starts and stops before the local player node.
     */
    private ArrayList<BaseNode> nodes;
    private DDSConfig config;
    /**
     * Minimum free space, in the units of AssetsUtil.getInternalMemorySize(), needed before the
     * duicore package is unzipped: the 50 MB that AssetsUtil.extractResourceTo asks of it, checked
     * here before that call deletes the old unpacked copy.
     */
    private long requiredSpace = 50 * 1024 * 1024;
    private long cacheSizeLimit;

    public DdsBootloader(Context context, DDSConfig config) {
        this.context = context;
        this.config = config;
        this.nodes = new ArrayList<BaseNode>();
        nodes.add(new RecorderNode(context));
        nodes.add(new LocalPlayerNode(context));
    }

    /**
     * Used only when DUICORE_HOME is already configured. It returns 0 when nothing failed, 4 when
     * space is short, -1 when copying luaclib fails and -2 when closing the rewritten keys.json
     * fails. prepareInternalDataHome turns the negative codes into 1.
     */
    private int unpackDuiCore(String DataHome){
        int ret = 0;
        AILog.info("AIBootloader", "DataHome: " + DataHome);
        String duicoreZip = config.get("DUICORE_ZIP");
        String duicoreHome = config.get("DUICORE_HOME");
        String keysJsonFilePath = DataHome + "/keys.json";
        String keysJsonContent = "";
        keysJsonContent = FileUtils.readFileContent(keysJsonFilePath);
        AILog.info("AIBootloader", "keysJsonContent : " + keysJsonContent);
        if (duicoreHome == null || duicoreHome.isEmpty()) {
            duicoreHome = DataHome + "duicore";
        }
        // With no DUICORE_ZIP configured, nothing is checked or extracted and the method returns
        // 0.
        if (duicoreZip != null && !duicoreZip.isEmpty()) {
            String duicoreEffective = "false";
            JSONObject keysJsonObj = null;
            // A non-empty keys.json decides by its duicore_builtin_res_effective value, with a
            // missing key read as "false". If the JSON does not parse, the value stays "false" and
            // keysJsonObj stays null, so the flag is not rewritten later. Only an empty or
            // unreadable keys.json falls back to the md5 comparison.
            if (!TextUtils.isEmpty(keysJsonContent)) {
                try {
                    keysJsonObj = new JSONObject(keysJsonContent);
                    duicoreEffective = keysJsonObj.optString("duicore_builtin_res_effective", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                duicoreEffective = compareBuiltinMd5(DataHome, duicoreZip);
            }

            // When the resources are not marked effective, the stored .md5sum copy in DataHome is
            // removed before AssetsUtil.shouldExtract is consulted below.
            if (duicoreEffective.equals("false")) {
                AILog.info("AIBootloader",
                        "delete md5 file : " + DataHome + "/" + duicoreZip + ".md5sum");
                FileUtil2.deleteFile(
                        DataHome + "/" + duicoreZip + ".md5sum");
            }
            boolean shouldunzip = true;
            String duiCoreHomeCfg = null;
            // readFileContent strips newlines and returns null on any read error. A missing marker
            // therefore never equals "true" and forces the extraction branch.
            String checkIntact = readFileContent(duicoreHome + "/checkIntact");
            AILog.debug("AIBootloader", "duiCoreHomeCfg checkIntact: " + checkIntact);
            try {
                shouldunzip = AssetsUtil.shouldExtract(context,
                        duicoreZip, duicoreHome, DataHome);
                // Extraction is skipped only when shouldExtract says it is not needed and the
                // marker reads "true". For example, a marker left at "false" after a failed
                // luaclib copy makes the next start re-extract even if shouldExtract returns
                // false.
                if(!shouldunzip && "true".equals(checkIntact)){
                    AILog.debug("AIBootloader", "needn't unzip duicore");
                    duiCoreHomeCfg = duicoreHome;
                }else{
                    AILog.debug("AIBootloader", "need unzip duicore");
                    // The space check comes before extractResourceTo, so a full disk returns 4
                    // without touching the existing unpacked copy.
                    if (availableSpace() < requiredSpace) {
                        return 4;
                    }
                    duiCoreHomeCfg = AssetsUtil.extractResourceTo(context,
                            duicoreZip, duicoreHome, 50 * 1024 * 1024, DataHome);
                    AILog.warn("AIBootloader", "cp dataHome:" + DataHome + ";duiCoreHomeCfg:" + duicoreHome);
                    // The native Lua libraries are copied from the duicore home into
                    // DataHome/luaclib. If that fails, the marker is set to "false" so the next
                    // start re-extracts, and -1 is returned before any config key is published.
                    if(!FileUtils.copyFolder(duicoreHome+"/luaclib",DataHome+"/luaclib")){
                        writeIntactFlag("false",duicoreHome+"/checkIntact");
                        AILog.error("AIBootloader", "so cp dataHome:" + DataHome + ";duiCoreHomeCfg:" + duicoreHome+";copy error");
                        return -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Publishes the new home to the config when a path was obtained and either a fresh
            // unzip ran or the checkIntact marker did not read "true". Nothing is published if the
            // unzip threw and duiCoreHomeCfg is still null.
            if (!TextUtils.isEmpty(duiCoreHomeCfg) && (shouldunzip || !"true".equals(checkIntact))) {
                // When the flag is present, it is rewritten to "false" in keys.json. The next call
                // then finds it false and deletes the stored .md5sum again.
                if (keysJsonObj != null) {
                    try {
                        if (keysJsonObj.has("duicore_builtin_res_effective")) {
                            keysJsonObj.put("duicore_builtin_res_effective", "false");
                            String newContent = keysJsonObj.toString();
                            FileWriter fileWriter = null;
                            try {
                                File inputFile = new File(keysJsonFilePath);
                                fileWriter = new FileWriter(inputFile, false);
                                fileWriter.write(newContent);
                                AILog.info("AIBootloader", "write new content: " + newContent);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fileWriter != null) {
                                    try {
                                        fileWriter.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failed close returns -2 straight from the finally
                                        // block. The config keys and the checkIntact marker are
                                        // then left unchanged.
                                        return -2;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // DUICORE_ZIP is replaced by its full path under DataHome, and
                // UPDATE_DUICORE_CONFIG tells the runtime that the resource config changed.
                config.set("DUICORE_HOME", duiCoreHomeCfg);
                config.set("DUICORE_ZIP", DataHome + "/" + duicoreZip);
                config.set("UPDATE_DUICORE_CONFIG", "true");
                // The marker is written only after the config keys are set. A run that stops
                // earlier leaves it not reading "true", and the next start extracts again.
                writeIntactFlag("true",duicoreHome+"/checkIntact");
                AILog.debug("AIBootloader", "need to update builtin res duicore");
            }
            AILog.debug("AIBootloader", "duicoreHome : " + duiCoreHomeCfg);
        }
        return ret;
    }

    /**
     * Returns the string "true" only when both the copy in DataHome and the asset copy can be read
     * and are exactly equal. A null on either side gives "false". Strings are used so the result
     * matches the keys.json values it stands in for.
     */
    private String compareBuiltinMd5(String DataHome, String duicoreZip) {
        String currentContent = AssetsUtil.readFileText(context,
                DataHome + "/" + duicoreZip + ".md5sum");
        String assetsContent = AssetsUtil.readAssetText(context, duicoreZip + ".md5sum");
        AILog.info("AIBootloader", "assets duicore md5 : " + assetsContent
                + "\tdata duicore md5 : " + currentContent);
        String duicoreEffective = "false";
        if (currentContent != null && assetsContent != null) {
            if (currentContent.equals(assetsContent)) {
                duicoreEffective = "true";
            }
        }
        return duicoreEffective;
    }

    /**
     * Newlines are removed so that a marker file containing "true\n" compares equal to "true". Any
     * exception is printed and yields null.
     */
    private String readFileContent(String filePath){
        try{
            String content = FileUtils.readFileToString(filePath);
            return content.replace("\n","");
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same rule as compareBuiltinMd5, applied to the custom zip's .md5sum files: "true" only for
     * two readable, identical contents.
     */
    private String compareCustomMd5(String DataHome, String customZip) {
        String currentMd5 = AssetsUtil.readFileText(context,
                DataHome + "/" + customZip + ".md5sum");
        String assetsMd5 = AssetsUtil.readAssetText(context, customZip + ".md5sum");
        AILog.info("AIBootloader", "assets custom md5 : " + assetsMd5
                + "\tdata custom md5 : " + currentMd5);
        String customEffective = "false";
        if (currentMd5 != null && assetsMd5 != null) {
            if (currentMd5.equals(assetsMd5)) {
                customEffective = "true";
            }
        }
        return customEffective;
    }

    /**
     * Custom-resource counterpart of unpackDuiCore. It has no free-space check and no luaclib
     * copy, and it always returns 0, so its outcome never stops start(). The default home is
     * DataHome/custom.
     */
    private int unpackCustom(String DataHome){
        int ret = 0;
        String customHome = config.get("CUSTOM_HOME");
        String customZip = config.get("CUSTOM_ZIP");
        if (customHome == null || customHome.isEmpty()) {
            customHome = DataHome + "/custom";
        }

        if (customZip != null && !customZip.isEmpty()) {
            // Runs before shouldExtract so that a stale .md5sum is already gone when extraction
            // need is decided.
            invalidateCustomMd5(DataHome, customZip);
            boolean shouldunzip = true;
            String customHomeCfg = null;
            String checkIntact = readFileContent(customHome+"/checkIntact");
            try {
                shouldunzip = AssetsUtil.shouldExtract(context,
                        customZip, customHome, DataHome);
                if(!shouldunzip && "true".equals(checkIntact)){
                    AILog.debug("AIBootloader", "needn't unzip custom");
                    customHomeCfg = customHome;
                }else{
                    AILog.debug("AIBootloader", "need unzip custom");
                    customHomeCfg = AssetsUtil.extractResourceTo(context,
                            customZip, customHome, 50 * 1024 * 1024, DataHome);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(customHomeCfg) && (shouldunzip || !"true".equals(checkIntact))) {
                // Resets custom_builtin_res_effective in keys.json before the new home is
                // published, mirroring the duicore rewrite in unpackDuiCore.
                clearCustomEffectiveFlag(DataHome + "/keys.json");
                config.set("CUSTOM_HOME", customHomeCfg);
                config.set("CUSTOM_ZIP", DataHome + "/" + customZip);
                config.set("UPDATE_CUSTOM_CONFIG", "true");
                writeIntactFlag("true",customHome+"/checkIntact");
                AILog.debug("AIBootloader", "need to update builtin res custom");
            }
            AILog.debug("AIBootloader", "customHome : " + customHomeCfg);

        }
        return ret;
    }

    /**
     * "dds.bin".split("\\.")[0] gives "dds", so on a first run the whole filesDir/dds tree is
     * deleted. The first-run flag is then cleared on every call, so the deletion happens once per
     * flag reset.
     */
    private void cleanOldDataFiles() {
        AILog.debug("AIBootloader", "prepare isVersionFirst:" + PrefUtil.isFirstRun(context));
        if(PrefUtil.isFirstRun(context)){
            AILog.info("AIBootloader", "cleaning data files due to DDS SDK upgrade.");
            FileUtils.deleteRecursive(new File(context.getFilesDir(), "dds.bin".split("\\.")[0]));
        }
        PrefUtil.setFirstRun(context, false);
    }

    /**
     * Errors are only printed, so a failed write leaves any previous marker content in place.
     */
    private void writeIntactFlag(String flag, String filePath) {
        try {
            FileUtils.writeStringToFile(flag, filePath);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Used when DUICORE_HOME is empty. It extracts dds.bin and copies the optional profile, then
     * handles duicore and custom inline with fixed DataHome/duicore/ and DataHome/custom/ homes
     * and no checkIntact marker. Finally it fills DATA_HOME and the cache defaults. Returns 1 if
     * dds.bin cannot be extracted, 4 if space is short, else 0.
     */
    private int prepareDataHome() {
        cleanOldDataFiles();

        String DataHome;
        String dds_bin = config.get("DDS_BIN");
        // A configured DDS_BIN is extracted into filesDir/dds/. Otherwise the bundled dds.bin
        // asset is extracted, and that returned path becomes DataHome.
        if (dds_bin != null) {
            DataHome = AssetsUtil.extractResourceTo(context, dds_bin,
                    context.getFilesDir().getAbsolutePath() + "/dds/", 0,
                    context.getFilesDir().getAbsolutePath() + "/dds/");
            AILog.debug("AIBootloader", dds_bin + ", external dds.bin , " + DataHome);
        } else {
            DataHome = AssetsUtil.extractAsset(context, "dds.bin", 0, 0);
            AILog.debug("AIBootloader", "internal dds.bin , " + DataHome);
        }

        if (DataHome == null) {
            AILog.error("AIBootloader", "Error! Extract dds.bin failed!");
            return 1;
        }
        AILog.info("AIBootloader", "DataHome: " + DataHome);

        // When PROFILE is set, that asset is copied with a ".profile" suffix into PROFILE_PATH, or
        // into DataHome when no path is given.
        String profile = config.get("PROFILE");
        if (!TextUtils.isEmpty(profile)) {
            String profilePath = config.get("PROFILE_PATH");
            if (TextUtils.isEmpty(profilePath)) {
                profilePath = DataHome;
            }
            AssetsUtil.copyAsset(context, new File(profilePath), profile, ".profile");
        }

        String duicoreZip = config.get("DUICORE_ZIP");
        String keysJsonFilePath = DataHome + "/keys.json";
        // keys.json is read here for the duicore section, and read again before the custom
        // section so that it sees any rewrite made by the duicore section.
        String keysJsonContent = FileUtils.readFileContent(keysJsonFilePath);
        AILog.info("AIBootloader", "keysJsonContent : " + keysJsonContent);
        if (duicoreZip != null && !duicoreZip.isEmpty()) {
            String duicoreEffective = "false";
            JSONObject keysJsonObj = null;
            if (!TextUtils.isEmpty(keysJsonContent)) {
                try {
                    keysJsonObj = new JSONObject(keysJsonContent);
                    duicoreEffective = keysJsonObj.optString("duicore_builtin_res_effective", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                duicoreEffective = compareBuiltinMd5(DataHome, duicoreZip);
            }

            if (duicoreEffective.equals("false")) {
                AILog.info("AIBootloader",
                        "delete md5 file : " + DataHome + "/" + duicoreZip + ".md5sum");
                FileUtil2.deleteFile(
                        DataHome + "/" + duicoreZip + ".md5sum");
            }
            boolean shouldunzip = true;
            String duiCoreHomeCfg = null;
            try {
                shouldunzip = AssetsUtil.shouldExtract(context,
                        duicoreZip, DataHome + "/duicore/", DataHome);
                // Here shouldExtract alone decides. Unlike unpackDuiCore, there is no marker check
                // and no luaclib copy after extraction.
                if (shouldunzip) {
                    AILog.debug("AIBootloader", "need unzip duicore");
                    if (availableSpace() < requiredSpace) {
                        return 4;
                    }
                    duiCoreHomeCfg = AssetsUtil.extractResourceTo(context,
                            duicoreZip, DataHome + "/duicore/", 50 * 1024 * 1024, DataHome);
                } else {
                    AILog.debug("AIBootloader", "needn't unzip duicore");
                    duiCoreHomeCfg = DataHome + "/duicore/";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Config keys are published only when an extraction actually ran. When it was skipped,
            // DUICORE_HOME keeps whatever value the config already had.
            if (!TextUtils.isEmpty(duiCoreHomeCfg) && shouldunzip) {
                if (keysJsonObj != null) {
                    try {
                        if (keysJsonObj.has("duicore_builtin_res_effective")) {
                            keysJsonObj.put("duicore_builtin_res_effective", "false");
                            String newContent = keysJsonObj.toString();
                            FileWriter fileWriter = null;
                            try {
                                File inputFile = new File(keysJsonFilePath);
                                fileWriter = new FileWriter(inputFile, false);
                                fileWriter.write(newContent);
                                AILog.info("AIBootloader", "write new content: " + newContent);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fileWriter != null) {
                                    try {
                                        fileWriter.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                config.set("DUICORE_HOME", duiCoreHomeCfg);
                config.set("DUICORE_ZIP", DataHome + "/" + duicoreZip);
                config.set("UPDATE_DUICORE_CONFIG", "true");
                AILog.debug("AIBootloader", "need to update builtin res duicore");
            }
            AILog.debug("AIBootloader", "duicoreHome : " + duiCoreHomeCfg);
        }


        keysJsonContent = FileUtils.readFileContent(keysJsonFilePath);
        String customZip = config.get("CUSTOM_ZIP");
        if (customZip != null && !customZip.isEmpty()) {
            String customEffective = "false";
            JSONObject keysJsonObj = null;
            if (!TextUtils.isEmpty(keysJsonContent)) {
                try {
                    keysJsonObj = new JSONObject(keysJsonContent);
                    customEffective = keysJsonObj.optString("custom_builtin_res_effective", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                customEffective = compareCustomMd5(DataHome, customZip);
            }

            if (customEffective.equals("false")) {
                AILog.info("AIBootloader",
                        "delete md5 file : " + DataHome + "/" + customZip + ".md5sum");
                FileUtil2.deleteFile(
                        DataHome + "/" + customZip + ".md5sum");
            }
            boolean shouldunzip = true;
            String customHome = null;
            try {
                shouldunzip = AssetsUtil.shouldExtract(context,
                        customZip, DataHome + "/custom/", DataHome);
                if (shouldunzip) {
                    AILog.debug("AIBootloader", "need unzip custom");
                    customHome = AssetsUtil.extractResourceTo(context,
                            customZip, DataHome + "/custom/", 50 * 1024 * 1024, DataHome);
                } else {
                    AILog.debug("AIBootloader", "needn't unzip custom");
                    customHome = DataHome + "/custom/";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same publishing rule as the duicore section: only a fresh extraction resets
            // custom_builtin_res_effective and sets the CUSTOM_* keys.
            if (!TextUtils.isEmpty(customHome) && shouldunzip) {
                if (keysJsonObj != null) {
                    try {
                        if (keysJsonObj.has("custom_builtin_res_effective")) {
                            keysJsonObj.put("custom_builtin_res_effective", "false");
                            String newContent = keysJsonObj.toString();
                            FileWriter fileWriter = null;
                            try {
                                File inputFile = new File(keysJsonFilePath);
                                fileWriter = new FileWriter(inputFile, false);
                                fileWriter.write(newContent);
                                AILog.info("AIBootloader", "write new content: " + newContent);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fileWriter != null) {
                                    try {
                                        fileWriter.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                config.set("CUSTOM_HOME", customHome);
                config.set("CUSTOM_ZIP", DataHome + "/" + customZip);
                config.set("UPDATE_CUSTOM_CONFIG", "true");
                AILog.debug("AIBootloader", "need to update builtin res custom");
            }
            AILog.debug("AIBootloader", "customHome : " + customHome);

        }
        // DATA_HOME is set only after both zip sections have finished, and launchLuaRuntime reads
        // it back from the config.
        config.set("DATA_HOME", DataHome);
        String cache_path = config.get("CACHE_PATH");
        // A caller-supplied CACHE_PATH is kept as is, and then CACHE_SIZE is not computed. An
        // empty external directory is logged but still stored.
        if (cache_path == null || cache_path.isEmpty()) {
            cache_path = DeviceUtil.getExternalDir(context, 3);
            if (cache_path == null || cache_path.isEmpty()) {
                AILog.error("AIBootloader", "dds get external cache dir returns empty!");
            }
            config.set("CACHE_PATH", cache_path);
            config.set("CACHE_SIZE", String.valueOf(cacheSize()));
        }

        if (TextUtils.isEmpty(config.get("LOCATION_CACHE_LIMIT"))) {
            // The default is 1048576 bytes, i.e. 1024 * 1024, stored as a string like the other
            // config values.
            config.set("LOCATION_CACHE_LIMIT", "1048576");
        }

        return 0;
    }

    /**
     * The file is rewritten only when keys.json is non-empty, parses as JSON and already contains
     * custom_builtin_res_effective. In every other case it is left untouched.
     */
    private void clearCustomEffectiveFlag( String keysJsonPath) {
        String keysJsonContent = FileUtils.readFileContent(keysJsonPath);
        AILog.info("AIBootloader", "keysJsonContent : " + keysJsonContent);
        if (TextUtils.isEmpty(keysJsonContent)) {
            return;
        }
        try {
            JSONObject keysJsonObj = new JSONObject(keysJsonContent);
            if (keysJsonObj.has("custom_builtin_res_effective")) {
                keysJsonObj.put("custom_builtin_res_effective", "false");
                String newContent = keysJsonObj.toString();
                FileWriter fileWriter = null;
                try {
                    File inputFile = new File(keysJsonPath);
                    fileWriter = new FileWriter(inputFile, false);
                    fileWriter.write(newContent);
                    AILog.info("AIBootloader", "write new content: " + newContent);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same effective-or-md5 decision as the duicore section. The custom .md5sum in
     * DataHome is deleted whenever the result is "false".
     */
    private void invalidateCustomMd5(String DataHome, String customZip){
        String keysJsonFilePath = DataHome + "/keys.json";
        String keysJsonContent = FileUtils.readFileContent(keysJsonFilePath);
        AILog.info("AIBootloader", "keysJsonContent : " + keysJsonContent);
        String customEffective = "false";
        if (!TextUtils.isEmpty(keysJsonContent)) {
            try {
                JSONObject keysJsonObj = new JSONObject(keysJsonContent);
                customEffective = keysJsonObj.optString("custom_builtin_res_effective", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            customEffective = compareCustomMd5(DataHome, customZip);
        }

        if (customEffective.equals("false")) {
            AILog.info("AIBootloader",
                    "delete md5 file : " + DataHome + "/" + customZip + ".md5sum");
            FileUtil2.deleteFile(
                    DataHome + "/" + customZip + ".md5sum");
        }
    }
    /**
     * Returns AssetsUtil.getInternalMemorySize() unchanged; requiredSpace and cacheSize compare
     * against it in the same units.
     */
    private long availableSpace() {
        long freeSpace = AssetsUtil.getInternalMemorySize();
        AILog.info("AIBootloader", "available space->" + String.valueOf(freeSpace));
        return freeSpace;
    }

    // Half of the available space when it is below the limit, the limit otherwise
    private long cacheSize() {
        long availableSpace = availableSpace();
        // For example, with cacheSizeLimit at 200 MB: 300 MB free gives 200 MB, while 100 MB free
        // gives 50 MB.
        return availableSpace < cacheSizeLimit ? availableSpace / 2 : cacheSizeLimit;
    }

    /**
     * Builds the Lua package.path/package.cpath script from DATA_HOME, DUICORE_HOME, the ABI
     * directory name and the app's native library dir. The script goes to CoreManager when
     * USE_JAVA_NODE is "true"; otherwise it runs through lasa. Returns 0, or 2 when the Lua script
     * returns non-zero.
     */
    private int launchLuaRuntime() {
        String cpuAbi;
        // Picks the first ABI the device supports for this process's bitness. For example, a
        // 32-bit process on a 64-bit device looks only at the 32-bit list.
        if (android.os.Process.is64Bit()) {
            cpuAbi = Build.SUPPORTED_64_BIT_ABIS[0];
        } else {
            cpuAbi = Build.SUPPORTED_32_BIT_ABIS[0];
        }
        String nullStr = "";
        int ret = 0;

        AILog.info("AIBootloader", "android version is >= 6.0");
        AILog.info("AIBootloader", "cpuAbi:" + cpuAbi);
        // Maps the ABI to the luaclib subdirectory name. Any value other than arm64-v8a, x86 or
        // x86_64, such as "armeabi-v7a", falls through to android-armeabi.
        if (cpuAbi.equals("arm64-v8a"))
            nullStr = "android-arm64";
        else if (cpuAbi.equals("x86"))
            nullStr = "android-x86";
        else if (cpuAbi.equals("x86_64"))
            nullStr = "android-x86_64";
        else {
            nullStr = "android-armeabi";
        }
        String DataHome = config.get("DATA_HOME");
        String authType = null;
        String content = FileUtils.readFileContent(DataHome + "/keys.json");
        // auth_type stays null when keys.json is empty, does not parse, or has the key missing or
        // JSON null.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject keysObj = new JSONObject(content);
                if (!keysObj.isNull("auth_type")) {
                    authType = keysObj.getString("auth_type");
                    AILog.debug("AIBootloader", "auth_type from keys.json =>> " + authType);
                } else {
                    AILog.warn("AIBootloader", "null for key.json get auth_type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For quavador_id, OAuth is set up with the client id stored in preferences, with "" as
        // the default. AUTH_TYPE is set before validate() and toString(), so it is part of the
        // config handed to the runtime.
        if (TextUtils.equals(authType, "quavador_id")) {
            OAuthSdk.init(context, PrefUtil.getString2(context,
                    "auth_type_cliendId", ""), "dds");
            AccessTokenManager.getInstance(context).checkTokenForRefresh(true);
            config.set("AUTH_TYPE", "quavador_id");
        }

        // Validation runs before the config is serialized for the script and before its values map
        // is passed on.
        config.validate();
        String configStr = config.toString();
        AILog.debug("AIBootloader", configStr);
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        String duicoreHome = config.get("DUICORE_HOME");
        if (TextUtils.equals(config.get("USE_JAVA_NODE"), "true")) {
            // The cpath search order is DataHome/luaclib/<abi>, DataHome/duicore/luaclib/<abi>,
            // DUICORE_HOME/luaclib/<abi>, the literal DUICORE_REPLEASE entry and then lib?.so in
            // the native library dir. The format string has 11 %s placeholders for the 11
            // arguments.
            String script = String.format(
                    "package.path='%s/lualib/?.lua;%s/lualib/?/init.lua;%s/lualib/external/?.lua;'\n" +
                            "package.cpath='%s/luaclib/%s/?.so;%s/duicore/luaclib/%s/?.so;%s/luaclib/%s/?.so;DUICORE_REPLEASE/luaclib/%s/?.so;%s/lib?.so;'\n" +
                            "playerconf=\n",
                    DataHome, DataHome, DataHome,
                    DataHome, nullStr, DataHome, nullStr, duicoreHome, nullStr, nullStr,
                    nativeLibraryDir
            );

            // This local BootConfig shadows the config field, which is why the parameters come
            // from this.config.values.
            BootConfig config = new BootConfig();
            config.setContext(context);
            config.setPath(script);
            config.setParams(this.config.values);
            CoreManager.getInstance().init(config);
            return ret;
        } else {
            // The path config and keys file are loaded before the "local_vprint" node is created,
            // and both happen before the Lua daemon starts.
            PathConfig.getInstance().init(config.values);
            PathConfig.getInstance().loadKeysFile();
            NodeManager.createNode("local_vprint", "com.quavador.libvprint.Init");
            String script = String.format(
                    "package.path='%s/lualib/?.lua;%s/lualib/?/init.lua;%s/lualib/external/?.lua;'\n" +
                            "package.cpath='%s/luaclib/%s/?.so;%s/duicore/luaclib/%s/?.so;%s/luaclib/%s/?.so;DUICORE_REPLEASE/luaclib/%s/?.so;%s/lib?.so;'\n" +
                            "playerconf=%s;\n", DataHome, DataHome, DataHome,
                    DataHome, nullStr, DataHome, nullStr, duicoreHome, nullStr, nullStr,
                    nativeLibraryDir, configStr
            );
            // Loads luabin, points it at DATA_HOME/core.lub through the playerconf table defined
            // above, and runs the daemon.
            script += "require('luabin')\n" +
                    "    luabin.path = playerconf.DATA_HOME .. '/core.lub'\n" +
                    "    \n" +
                    "    local daemon = require 'player.node.daemon'\n" +
                    "    daemon:run()";
            AILog.debug("AIBootloader", "luaScript:" + script);
            ret = lasa.execute(script, "bootloader");
            // Any non-zero result from lasa is reported as 2, so start() cannot tell different
            // script failures apart.
            return ret == 0 ? ret : 2;
        }
    }

    private int startNodes() {
        for (BaseNode node : nodes) {
            node.start();
        }
        return 0;
    }

    private int stopNodes() {
        for (BaseNode node : nodes) {
            node.stop();
        }
        return 0;
    }

    /**
     * Used when DUICORE_HOME is configured. It always extracts the bundled dds.bin and ignores
     * DDS_BIN and PROFILE. It also ignores the return value of unpackCustom.
     */
    private int prepareInternalDataHome() {
        cleanOldDataFiles();

        String DataHome = AssetsUtil.extractAsset(context, "dds.bin", 0, 0);
        if (DataHome == null) {
            AILog.error("AIBootloader", "Error! Extract dds.bin failed!");
            return 1;
        }
        AILog.info("AIBootloader", "DataHome: " + DataHome);
        int ret = unpackDuiCore(DataHome);
        if (ret != 0) {
            // Positive codes such as 4 pass through unchanged, while -1 or -2 from unpackDuiCore
            // become 1.
            return ret > 0 ? ret : 1;
        }
        unpackCustom(DataHome);
        config.set("DATA_HOME", DataHome);
        String cache_path = config.get("CACHE_PATH");
        if (cache_path == null || cache_path.isEmpty()) {
            cache_path = DeviceUtil.getExternalDir(context, 3);
            if (cache_path == null || cache_path.isEmpty()) {
                AILog.error("AIBootloader", "dds get external cache dir returns empty!");
            }
            config.set("CACHE_PATH", cache_path);
            config.set("CACHE_SIZE", String.valueOf(cacheSize()));
        }

        if (TextUtils.isEmpty(config.get("LOCATION_CACHE_LIMIT"))) {
            config.set("LOCATION_CACHE_LIMIT", "1048576");
        }

        return 0;
    }

    /**
     * The DUICORE_HOME value present before preparation selects the preparation path. The first
     * non-zero code is returned, so neither the runtime nor the nodes start after a failed step.
     */
    public int start() {
        int ret;
        String duiCoreHome = config.get("DUICORE_HOME");
        if(TextUtils.isEmpty(duiCoreHome)){
            ret = prepareDataHome();
        }else{
            ret = prepareInternalDataHome();
        }

        if (0 != ret)
            return ret;

        ret = launchLuaRuntime();

        if (0 != ret) {
            return ret;
        }

        ret = startNodes();
        return ret;
    }

    /**
     * Nodes are stopped first. Then a BusClient on its own thread sends "/bus/exit" to
     * DDS.defaultAddress, and the client is closed in every case.
     */
    public void shutdown() {
        stopNodes();

        Thread exitThread = new Thread("/bus/exit") {
            @Override
            public void run() {
                BusClient exitClient = null;
                try {
                    exitClient = new BusClient("dds_exit", DDS.defaultAddress, 65536);
                    exitClient.request("/bus/exit");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (exitClient != null) {
                        exitClient.close();
                    }
                }
            }
        };
        try {
            exitThread.start();
            exitThread.join(10 * 1000); // wait 10 sec at most
            // The thread is interrupted whether or not the 10 second wait ended with it finished;
            // interrupting a finished thread has no effect. Exceptions from start, join or
            // interrupt are ignored.
            exitThread.interrupt();
        } catch (Exception e) {
        }
    }
}
