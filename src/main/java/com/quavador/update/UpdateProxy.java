/*
 * Checks a resource server for newer versions of two resource packages, a core package and a
 * custom package, then downloads, patches, extracts and switches to them. start() runs
 * UpdateConfig.prepare(), which validates settings and reads the current home directories, backup
 * zips and version metadata. It then runs the worker's asynchronous check request, whose callback
 * chains the downloads (core first, then custom), then patching, extraction, cleanup and the final
 * report. Shared state lives in one UpdateConfig, one CleanupList and one ResultReporter.
 * setBusClient() must be called before start(), and failures routed through the reporter may
 * re-enter start() as a retry.
 */
package com.quavador.update;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.http.client.HttpCallback;
import com.quavador.http.client.HttpClient2;
import com.quavador.http.client.NoopHttpCallback;
import com.quavador.net.progress.ProgressListener;
import com.quavador.kernel.AIUtlis;
import com.quavador.libbase.JsonManager;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.export.bean.CheckUpdateResultBean;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.node.error.AuthProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有可更新版本，才会进入执行更新流程
 */
public class UpdateProxy {
    private static final String FLAG_UPDATE = "UpdateProxy";

    /**
     * Used by prepare, the check callback and the reporter with no null check, so it has to be set
     * through setBusClient before start runs.
     */
    private BusClient busClient;
    private ResultReporter reporter;
    private UpdateConfig config;
    private UpdateWorker worker;
    /**
     * Collects paths to delete after a successful update. It is one instance per proxy, so entries
     * queued during a failed attempt are still there when a retry succeeds.
     */
    private CleanupList cleanupList;

    /**
     * UpdateConfig reads productId, userId, aliasKey, protocol version and server from PathConfig
     * here, once per proxy instance; later retries through start() re-run prepare() but reuse
     * these values.
     */
    public UpdateProxy() {
        reporter = new ResultReporter();
        config = new UpdateConfig();
        worker = new UpdateWorker();
        cleanupList = new CleanupList();
    }

    /**
     * Also re-entered by ResultReporter.reportFailure for retries, so every retry repeats
     * preparation and the server check from the beginning.
     */
    public void start() {
        AILog.info(FLAG_UPDATE, "start ...");
        if (config.prepare()) {
            runCheck();
        }
    }

    /**
     * Only starts the asynchronous HTTP check; everything after it happens in the request
     * callbacks, not in this call stack.
     */
    private void runCheck() {
        worker.requestUpdate();
    }

    /**
     * Must be called before start(), since prepare() queries the bus right away.
     */
    public void setBusClient(BusClient busClient) {
        this.busClient = busClient;
    }

    /**
     * Per-package working state, one instance for the core package and one for custom, filled in
     * step by step during prepare, check, download, patch and extract.
     */
    private class PackageParams {
        CheckUpdateResultBean.ResultBean.MetaDataBean metaData;
        /**
         * Full zip that extraction reads from: for a diff package it is the zip produced by
         * applying the patch, otherwise the downloaded zip itself.
         */
        String newZipPath;
        String home;
        String extractTargetPath;    // 解压目标路径
        String downloadedZipPath;     // 下载路径
        /**
         * Set only for diff packages, where it equals downloadedZipPath.
         */
        String patchPath;
        /**
         * Full zip of the currently installed version, which a diff patch is applied against; a
         * new value is written to the bus after a successful extract.
         */
        String backupZipPath;
        /**
         * Filled from the check response and consumed by downloadPackage's POST request.
         */
        String downloadUrl;
        String changeLogs;

        @Override
        public String toString() {
            return "{" +
                    "metaData='" + ((metaData != null) ? metaData.toString() : "null") + '\'' +
                    ", home='" + home + '\'' +
                    ", extractTargetPath='" + extractTargetPath + '\'' +
                    ", downloadedZipPath='" + downloadedZipPath + '\'' +
                    ", patchPath='" + patchPath + '\'' +
                    ", backupZipPath='" + backupZipPath + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", changeLogs='" + changeLogs + '\'' +
                    '}';
        }
    }

    /**
     * Settings and per-package state shared by the worker. The constructor loads static
     * identifiers, and prepare() refreshes the bus-backed values on each start().
     */
    private class UpdateConfig {
        // 开始checkUpdate之前setter
        String productId;
        String deviceId;
        String deviceName;
        String userId;
        String aliasKey;
        String ddsProtocolVersionCode;
        String resourceServer;
        String accessToken;
        String currentResProductId;        // 当前用户上传的hybrid对应的产品
        /**
         * 200 * 1024 * 1024 = 209,715,200 bytes; the check callback compares it against five times
         * the expected download size.
         */
        long availableStorage = 200 * 1024 * 1024;  // 默认200M

        /**
         * Paths the user configured explicitly; extractPackage compares old homes and backup zips
         * against them and keeps matching paths out of the cleanup list.
         */
        String userDefinedDuicoreHome;
        String userDefinedDuicoreBackupZip;
        String userDefinedCustomHome;
        String userDefinedCustomBackupZip;

        /**
         * These objects are never replaced, so fields that neither prepare nor resetResults
         * overwrites (for example newZipPath) keep values from earlier runs.
         */
        PackageParams duicoreParams = new PackageParams();
        PackageParams customParams = new PackageParams();

        public UpdateConfig() {
            productId = PathConfig.getInstance().get("PRODUCT_ID");
            deviceId = PathConfig.getInstance().get("DEVICE_ID");
            userId = PathConfig.getInstance().get("USER_ID");
            aliasKey = PathConfig.getInstance().get("ALIAS_KEY");
            ddsProtocolVersionCode = PathConfig.getInstance().get("DDS_PROTOCOL_VERSION_CODE");
            resourceServer = PathConfig.getInstance().get("RESOURCE_SERVER");
            // Falls back to a built-in update endpoint when no RESOURCE_SERVER is configured.
            if (TextUtils.isEmpty(resourceServer)) {
                resourceServer = "https://res.download.example/res/v2/update";
            }
        }

        /**
         * Clears only what the server check filled in (URLs, change logs, metadata, resource
         * product id) after a successful update; home and zip paths are left for the next prepare
         * to refresh.
         */
        private void resetResults() {
            duicoreParams.downloadUrl = null;
            duicoreParams.changeLogs = null;
            duicoreParams.metaData = null;
            customParams.downloadUrl = null;
            customParams.changeLogs = null;
            customParams.metaData = null;
            currentResProductId = null;
        }

        /**
         * Returns false after reporting the first missing required setting, in the order
         * productId, protocol version, userId, aliasKey. Otherwise it loads device info, both
         * package states, the storage limit and the user-defined paths. Each failure goes through
         * reportFailure, which may call start() again.
         */
        private boolean prepare() {
            AILog.info(FLAG_UPDATE, "prepare start...");
            // The token stored on the bus takes precedence; PathConfig's ACCESS_TOKEN is only the
            // fallback when the bus returns empty text.
            accessToken = busClient.requestArgs("/local_keys/auth/access_token", "get").getText();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = PathConfig.getInstance().get("ACCESS_TOKEN");
            }
            if (TextUtils.isEmpty(productId)) {
                reporter.reportFailure("070310");
                return false;
            }
            if (TextUtils.isEmpty(ddsProtocolVersionCode)) {
                reporter.reportFailure("070311");
                return false;
            }
            if (TextUtils.isEmpty(userId)) {
                reporter.reportFailure("070312");
                return false;
            }
            if (TextUtils.isEmpty(aliasKey)) {
                reporter.reportFailure("070315");
                return false;
            }
            // Read from AuthProxy on every prepare rather than in the constructor, replacing the
            // PathConfig DEVICE_ID value loaded earlier.
            deviceId = AuthProxy.getInstance().getDeviceId();
            deviceName = AuthProxy.getInstance().getDeviceName();

            // Both run before the check URL is built, because buildCheckUrl reads the metadata and
            // currentResProductId these calls load.
            prepareDuicore();
            prepareCustom();

            // The bus value is parsed as a byte count. The else branch restores the 200 MB default
            // so that a value from an earlier attempt does not carry over into a retry.
            String storage = busClient.requestArgs("/local_keys/available_storage", "get").getText();
            if (!TextUtils.isEmpty(storage)) {
                availableStorage = Long.parseLong(storage);
            } else {
                availableStorage = 200 * 1024 * 1024;
            }

            // Homes come from the bus and backup zips from PathConfig; both are used only to
            // protect these paths from cleanup in extractPackage.
            userDefinedDuicoreHome = busClient.requestArgs("/local_keys/user_defined_duicore_home", "get").getText();
            userDefinedDuicoreBackupZip = PathConfig.getInstance().get("DUICORE_BACKUP_ZIP_USER_DEFINED");
            userDefinedCustomHome = busClient.requestArgs("/local_keys/user_defined_custom_home", "get").getText();
            userDefinedCustomBackupZip = PathConfig.getInstance().get("CUSTOM_BACKUP_ZIP_USER_DEFINED");

            AILog.debug(FLAG_UPDATE, "prepare success = " + this.toString());
            return true;
        }

        /**
         * Resolves the core home by trying, in order, the bus key, PathConfig DUICORE_HOME and the
         * data-path "duicore". The backup zip path is set and metadata loaded only when that home
         * is an existing directory.
         */
        private void prepareDuicore() {
            String duicoreHome = busClient.requestArgs("/local_keys/duicore_home", "get").getText();
            if (TextUtils.isEmpty(duicoreHome)) {
                duicoreHome = PathConfig.getInstance().get("DUICORE_HOME");
            }
            if (TextUtils.isEmpty(duicoreHome)) {
                duicoreHome = PathConfig.getInstance().getDataPath("duicore");
            }
            // When the resolved path is not a directory, home, backupZipPath and metaData keep
            // whatever they held before (null on the first run), so no coreVersion is sent.
            if (FileUtils.isDir(duicoreHome)) {
                duicoreParams.home = (duicoreHome);
                String duicoreBackupZipPath = busClient.requestArgs("/local_keys/duicore_backup_zip_path", "get").getText();
                if (TextUtils.isEmpty(duicoreBackupZipPath)) {
                    duicoreBackupZipPath = PathConfig.getInstance().get("DUICORE_BACKUP_ZIP_USER_DEFINED");
                }
                if (TextUtils.isEmpty(duicoreBackupZipPath)) {
                    duicoreBackupZipPath = PathConfig.getInstance().getDataPath("duicore.zip");
                }
                duicoreParams.backupZipPath = (duicoreBackupZipPath);
                // Reads hybrid.cfg from the home directory as the installed core version's
                // metadata.
                loadDuicoreConfig();
            }

            AILog.info(FLAG_UPDATE, "prepareDuicore duicoreParams = " + duicoreParams.toString());
        }

        /**
         * Any read or parse error is logged and leaves metaData unchanged, which the check then
         * treats as "no current core version".
         */
        private void loadDuicoreConfig() {
            try {
                String raw = FileIOUtils.readFile(duicoreParams.home + "/hybrid.cfg");
                if (!TextUtils.isEmpty(raw)) {
                    CheckUpdateResultBean.ResultBean.MetaDataBean duicoreMetaData = parseMetaData(raw);
                    duicoreParams.metaData = (duicoreMetaData);
                }
            } catch (Exception e) {
                AILog.error(FLAG_UPDATE, "loadDuicoreConfig failed: " + e.getMessage());
            }
        }

        /**
         * Same resolution chain as prepareDuicore, using the custom bus keys, CUSTOM_HOME and the
         * data-path "custom" / "custom.zip".
         */
        private void prepareCustom() {
            String customHome = busClient.requestArgs("/local_keys/custom_home", "get").getText();
            if (TextUtils.isEmpty(customHome)) {
                customHome = PathConfig.getInstance().get("CUSTOM_HOME");
            }
            if (TextUtils.isEmpty(customHome)) {
                customHome = PathConfig.getInstance().getDataPath("custom");
            }
            if (FileUtils.isDir(customHome)) {
                customParams.home = (customHome);
                String customBackupZipPath = busClient.requestArgs("/local_keys/custom_backup_zip_path", "get").getText();
                if (TextUtils.isEmpty(customBackupZipPath)) {
                    customBackupZipPath = PathConfig.getInstance().get("CUSTOM_BACKUP_ZIP_USER_DEFINED");
                }
                if (TextUtils.isEmpty(customBackupZipPath)) {
                    customBackupZipPath = PathConfig.getInstance().getDataPath("custom.zip");
                }
                customParams.backupZipPath = (customBackupZipPath);
                loadCustomConfig();
            }
            AILog.info(FLAG_UPDATE, "prepareCustom customParams = " + customParams.toString());
        }

        /**
         * Loads custom metadata only if product.cfg is missing, has no product_Id, or names the
         * configured productId. On a mismatch it returns early, so resVersion is not sent and
         * coreVersion is suppressed in buildCheckUrl.
         */
        private void loadCustomConfig() {
            try {
                String productCfg = FileIOUtils.readFile(customParams.home + "/product.cfg");
                if (!TextUtils.isEmpty(productCfg)) {
                    JSONObject root = new JSONObject(productCfg);
                    // currentResProductId is set before the comparison, so buildCheckUrl later
                    // sees the mismatching id as well.
                    if (root.has("product_Id")) {
                        currentResProductId = (root.getString("product_Id"));
                        if (!TextUtils.equals(currentResProductId, productId)) {
                            AILog.error(FLAG_UPDATE, "productId changed, invalid hybrid");
                            return;
                        }
                    }
                }

                // meta-data.info holds the installed custom version; a patch failure with no
                // backup zip queues this file for deletion.
                String rawMetaData = FileIOUtils.readFile(customParams.home + "/meta-data.info");
                if (!TextUtils.isEmpty(rawMetaData)) {
                    CheckUpdateResultBean.ResultBean.MetaDataBean metaData = parseMetaData(rawMetaData);
                    customParams.metaData = (metaData);
                    String oldVersion = customParams.metaData.getVersion();
                    if (!TextUtils.isEmpty(oldVersion)) {
                        // Publishes the installed custom version to the bus key
                        // /local_keys/upload/productVersion.
                        busClient.requestArgs("/local_keys/upload/productVersion", "set", oldVersion, "true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns whatever JsonManager produces for the metadata bean type; callers guard only
         * against exceptions, not a null result.
         */
        private CheckUpdateResultBean.ResultBean.MetaDataBean parseMetaData(String json) {
            return (CheckUpdateResultBean.ResultBean.MetaDataBean) JsonManager.getInstance().get(json, CheckUpdateResultBean.ResultBean.MetaDataBean.class);
        }

        @Override
        public String toString() {
            // The token is shown as "***" whenever it is non-empty, so logs never print its value.
            return "{" +
                    "productId='" + productId + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", userId='" + userId + '\'' +
                    ", aliasKey='" + aliasKey + '\'' +
                    ", ddsProtocolVersionCode='" + ddsProtocolVersionCode + '\'' +
                    ", resourceServer='" + resourceServer + '\'' +
                    ", accessToken='" + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + '\'' +
                    ", currentResProductId='" + currentResProductId + '\'' +
                    ", availableStorage=" + availableStorage +
                    ", userDefinedDuicoreHome='" + userDefinedDuicoreHome + '\'' +
                    ", userDefinedDuicoreBackupZip='" + userDefinedDuicoreBackupZip + '\'' +
                    ", userDefinedCustomHome='" + userDefinedCustomHome + '\'' +
                    ", userDefinedCustomBackupZip='" + userDefinedCustomBackupZip + '\'' +
                    ", duicoreParams=" + duicoreParams +
                    ", customParams=" + customParams +
                    '}';
        }
    }

    /**
     * Runs the check, download, patch and extract pipeline. The two flags record which packages
     * the server offered, and later steps read them to decide what to process.
     */
    private class UpdateWorker {
        /**
         * Reset to false at the start of each requestUpdate, set from the response, then read by
         * downloadPackage, applyPatches and extractPackages.
         */
        boolean duicoreUpdated;
        boolean customUpdated;

        /**
         * Builds a GET URL from the configured server plus query parameters. Any exception is
         * swallowed, and the method returns an empty string if it fails before the final toString.
         */
        private String buildCheckUrl() {
            String url = "";
            try {
                StringBuilder sbUrl = new StringBuilder(config.resourceServer);
                sbUrl.append("?productId=");
                sbUrl.append(config.productId);
                sbUrl.append("&ddsProtocol=");
                sbUrl.append(config.ddsProtocolVersionCode);
                sbUrl.append("&userId=");
                sbUrl.append(config.userId);
                sbUrl.append("&aliasKey=");
                sbUrl.append(config.aliasKey);
                if (!TextUtils.isEmpty(config.accessToken)) {
                    sbUrl.append("&accessToken=");
                    sbUrl.append(config.accessToken);
                }

                // deviceId is sent only together with a non-empty deviceName.
                if (!TextUtils.isEmpty(config.deviceName)) {
                    sbUrl.append("&deviceName=");
                    sbUrl.append(config.deviceName);
                    sbUrl.append("&deviceId=");
                    sbUrl.append(config.deviceId);
                }

                // Present only when custom metadata was loaded; a null version would be appended
                // as the text "null".
                if (config.customParams.metaData != null) {
                    String resVersion = config.customParams.metaData.getVersion();
                    sbUrl.append("&resVersion=");
                    sbUrl.append(resVersion);
                }
                if (config.duicoreParams.metaData != null) {
                    String coreVersion = config.duicoreParams.metaData.getVersion();
                    // Core version is sent only when the custom resource's product id equals
                    // productId. With no product.cfg, currentResProductId is null and the
                    // condition fails, so coreVersion is omitted.
                    if (TextUtils.equals(config.currentResProductId, config.productId) && !TextUtils.isEmpty(coreVersion)) {
                        sbUrl.append("&coreVersion=");
                        sbUrl.append(coreVersion);
                    }
                }
                url = sbUrl.toString();
                // keep the access token out of the log
                String loggedUrl = TextUtils.isEmpty(config.accessToken) ? url : url.replace(config.accessToken, "***");
                AILog.info(FLAG_UPDATE, "checkUpdate -> Url = " + loggedUrl);
            } catch (Exception e) {
            }
            return url;
        }

        /**
         * Sends the version check and processes the reply in the callback. Network errors report
         * 070305; a null body or any exception while handling the reply reports 070302; anything
         * else decides whether downloads start.
         */
        private void requestUpdate() {
            AILog.info(FLAG_UPDATE, "checkUpdate -> start...");
            String url = buildCheckUrl();

            // Cleared before the async request so flags from an earlier attempt cannot trigger
            // downloads for this one.
            duicoreUpdated = false;
            customUpdated = false;

            NoopHttpCallback callback = new NoopHttpCallback() {
                @Override
                public void onError(int what, String info) {
                    Log.e(FLAG_UPDATE, "checkUpdate -> error. code = " + what + ", msg = " + info);
                    reporter.reportFailure("070305");
                }

                @Override
                public void onData(byte[] bytes, int what) {
                    if (bytes != null) {
                        String result = new String(bytes);
                        AILog.debug(FLAG_UPDATE, "checkUpdate -> result = " + result);
                        try {
                            CheckUpdateResultBean resultBean = (CheckUpdateResultBean) JsonManager.getInstance().get(result, CheckUpdateResultBean.class);
                            // The message field carries the status code; "0" means success.
                            String code = resultBean.getMessage();

                            String errId = "";
                            // A non-zero code found in errorMessages is reported as-is; an unknown
                            // code is reported as 070314. Example: "070318" passes through, while
                            // "999" becomes 070314.
                            if (!TextUtils.equals("0", code)) {
                                if (!reporter.errorMessages.containsKey(code)) {
                                    code = "070314";
                                }
                                reporter.reportFailure(code);
                                return;
                            }

                            // Each result's name selects an action: 100801 sets errId 070303,
                            // 100802 sets 070304, 100803 fills the custom params and 100806 fills
                            // the core params. Names that match none of these are ignored.
                            List<CheckUpdateResultBean.ResultBean> results = resultBean.getResults();
                            String changeLogs = "";
                            if (results != null && results.size() > 0) {
                                Iterator<CheckUpdateResultBean.ResultBean> iterator = results.iterator();
                                while (iterator.hasNext()) {
                                    CheckUpdateResultBean.ResultBean bean = iterator.next();
                                    if (TextUtils.equals(bean.getName(), "100801")) {
                                        errId = "070303";
                                    } else if (TextUtils.equals(bean.getName(), "100802")) {
                                        errId = "070304";
                                    } else if (TextUtils.equals(bean.getName(), "100803")) {
                                        // Overwrites the custom metadata loaded from
                                        // meta-data.info with the server's metadata for the new
                                        // version; downloadPackage and extractPackage take the
                                        // package type, version and size from it.
                                        config.customParams.downloadUrl = (bean.getVersion());
                                        config.customParams.changeLogs = (bean.getUrl());
                                        config.customParams.metaData = (bean.getMetaData());

                                        customUpdated = true;
                                    } else if (TextUtils.equals(bean.getName(), "100806")) {
                                        config.duicoreParams.downloadUrl = (bean.getVersion());
                                        config.duicoreParams.changeLogs = (bean.getUrl());
                                        config.duicoreParams.metaData = (bean.getMetaData());

                                        duicoreUpdated = true;
                                    }
                                }
                            }
                            // Logged through UpdateConfig.toString, which masks the access token.
                            AILog.debug(FLAG_UPDATE, "checkUpdate -> InnerInit = " + config.toString());

                            // PathConfig USE_UPDATE_DUICORE set to "false" drops a core update
                            // even when the server offered one.
                            if (TextUtils.equals(PathConfig.getInstance().get("USE_UPDATE_DUICORE"), "false")) {
                                duicoreUpdated = false;
                            }

                            // Any errId from the results cancels both updates, even if other
                            // entries offered new versions.
                            if (!TextUtils.isEmpty(errId)) {
                                duicoreUpdated = false;
                                customUpdated = false;
                                AILog.error(FLAG_UPDATE, "checkUpdate -> failed: errId = " + errId + ", errMsg = " + reporter.errorMessages.get(errId));

                            }

                            // Nothing to update and no error is reported as 070303, which
                            // reportFailure treats as final and does not retry.
                            if (!customUpdated && !duicoreUpdated) {
                                if (TextUtils.isEmpty(errId)) {
                                    AILog.info(FLAG_UPDATE, "checkUpdate -> not need check duicore and custom no new version , and no error, return 070303");
                                    errId = "070303";
                                }
                            }

                            // Example: only name 100802 is present, so errId is 070304;
                            // reportFailure publishes it at once without retrying.
                            if (!TextUtils.isEmpty(errId)) {
                                // errId不为空 ，两种可能。 产品官网查不到 不需要静默更新，或者异常。 都不需要再继续下去了
                                reporter.reportFailure(errId);
                                return;
                            }

                            // Sizes come from the new metadata; when metadata is missing, 50 MB is
                            // assumed for the core package and 20 MB for the custom one.
                            long targetPackageSize = 0;
                            if (duicoreUpdated) {
                                // 50MB
                                long duicorePackageSize = (getOuterProxy().config.duicoreParams.metaData != null) ? config.duicoreParams.metaData.getPackageSize() : 50 * 1024 * 1024;
                                // getOuterProxy().config and config refer to the same UpdateConfig
                                // object.
                                targetPackageSize += duicorePackageSize;
                            }
                            if (customUpdated) {
                                changeLogs = getOuterProxy().config.customParams.changeLogs;

                                // Only the custom package's change logs are published; a core-only
                                // update publishes an empty string.
                                long customPackageSize = (config.customParams.metaData != null) ? config.customParams.metaData.getPackageSize() : 20 * 1024 * 1024;
                                targetPackageSize += customPackageSize;
                            }

                            // Five times the total download must fit. Example: core 30 MB + custom
                            // 10 MB = 40 MB, needing 200 MB, which passes against the
                            // 209,715,200-byte default because the test is strictly greater. Both
                            // defaults (70 MB) would need 350 MB and fail with 070320.
                            long needAvailableSize = 5 * targetPackageSize;
                            if (needAvailableSize > config.availableStorage) {
                                AILog.error(FLAG_UPDATE, "checkUpdate -> now storage is " + config.availableStorage + ", but need " + needAvailableSize);
                                reporter.reportFailure("070320");
                                return;
                            }

                            // The JSON put can throw JSONException; it is caught below and
                            // reported as 070302.
                            JSONObject foundMsg = new JSONObject();
                            foundMsg.put("changeLogs", changeLogs);

                            // Sticky publish so that subscribers who register later still receive
                            // the found event.
                            busClient.publishSticky("local_update.found", foundMsg.toString());
                            Log.i(FLAG_UPDATE, "checkUpdate -> success...");
                            // Downloads run one after another: core first, and its completion
                            // callback starts custom. targetPackageSize is passed along so
                            // progress covers both downloads.
                            if (duicoreUpdated) {
                                downloadPackage(getOuterProxy().config.duicoreParams, "duicore", 0, targetPackageSize);
                            } else if (customUpdated) {
                                downloadPackage(getOuterProxy().config.customParams, "custom", 0, targetPackageSize);
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(FLAG_UPDATE, "checkUpdate -> catch error...");
                            reporter.reportFailure("070302");

                            return;
                        }

                    } else {
                        Log.i(FLAG_UPDATE, "checkUpdate -> result is null...");
                        reporter.reportFailure("070302");
                    }
                }
            };

            // Asynchronous; the callback above runs later on the HTTP client's thread.
            HttpClient2.getInstance().getAsync(url, null, callback);
        }

        /**
         * Gives the anonymous callbacks an explicit reference to the enclosing proxy; the result
         * is the same as using config directly.
         */
        final UpdateProxy getOuterProxy() {
            return UpdateProxy.this;
        }

        /**
         * Downloads one package to a versioned file under the data path, publishing combined
         * progress. On completion it either starts the custom download or runs dealUpdate.
         * totalDownloadedSize is the byte count already downloaded before this package and is used
         * only for the progress percentage.
         */
        private void downloadPackage(final PackageParams pkg, final String type, final long totalDownloadedSize, final long targetPackageSize) {
            AILog.info(FLAG_UPDATE, "downLoad -> begin to download " + type);
            String packageType;
            // Metadata type "diff" gives a "patch" file name; any other value is treated as a full
            // package.
            if (TextUtils.equals(pkg.metaData.getPackageType(), "diff")) {
                packageType = "patch";
            } else {
                packageType = "full";
            }
            // Example: type "custom", version "2.1", diff package gives "custom-2.1-patch.zip".
            String packageName = type + "-" + pkg.metaData.getVersion() + "-" + packageType + ".zip";
            pkg.downloadedZipPath = (PathConfig.getInstance().getDataPath(packageName));
            // Recorded as unfinished before any bytes arrive; the list is cleared after a
            // successful update.
            cleanupList.addUnfinishedPath(pkg.downloadedZipPath);
            // Removes a leftover file from an earlier attempt so the new download starts from an
            // empty file.
            if (FileUtils.isFile(pkg.downloadedZipPath)) {
                FileUtils.deleteFile(pkg.downloadedZipPath);
            }

            // One-element array so the anonymous listener can update the last published
            // percentage; each downloadPackage call starts again from 0.
            final double ds[] = {0};
            AILog.info(FLAG_UPDATE, "downLoad -> " + type + " downloadedZipPath = " + pkg.downloadedZipPath);
            // The metadata size, not the bytes actually received, is passed on as the offset for
            // the next package's progress.
            final long packageSize = pkg.metaData.getPackageSize();
            final DecimalFormat df = new DecimalFormat("0.00");
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onError(int i, String s) {
                    reporter.reportFailure("070317");
                }

                @Override
                public void onData(byte[] bytes, int i) {
                    if (bytes != null) {
                        // Each non-null chunk is written to downloadedZipPath through FileIOUtils
                        // before the completion check below.
                        FileIOUtils.writeFileFromBytesByChannel(pkg.downloadedZipPath, bytes, true, true);
                    }
                    // A status of 0 is treated as download complete; other values only deliver
                    // data.
                    if (i == 0) {
                        AILog.debug(FLAG_UPDATE, "downLoad -> " + type + " success...");
                        // After the core package finishes, the custom download starts with the
                        // core size as its progress offset; dealUpdate runs only once the last
                        // download completes.
                        if (TextUtils.equals(type, "duicore")) {
                            if (customUpdated) {
                                downloadPackage(getOuterProxy().config.customParams, "custom", packageSize, targetPackageSize);
                                return;
                            }
                        }
                        AILog.debug(FLAG_UPDATE, "downLoad -> success...");

                        // Patching and extraction run on the HTTP callback thread.
                        dealUpdate();
                    }
                }
            };

            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void onProgress(final long all, final long current) {
                    // Example: target 40 MB, core size 30 MB already counted, custom current 5 MB
                    // gives (5 + 30) * 100 / 40 = 87.5, published as "87.50".
                    double tds = (current + totalDownloadedSize) * 100.0 / targetPackageSize;
                    // Publishes only when progress has moved more than one point since the last
                    // publish, which limits how many bus messages are sent.
                    if (tds - ds[0] > 1) {
                        ds[0] = tds;
                        String formatted = df.format(tds);
                        busClient.publishArgs("local_update.percentage", formatted);
                    }
                }
            };

            AILog.debug(FLAG_UPDATE, "downloadUrl = " + pkg.downloadUrl);
            // The download is sent as a POST to the URL received from the check.
            HttpClient2.getInstance().postAsync(pkg.downloadUrl, null, callback, progressListener);
        }

        /**
         * Runs patching and then extraction; each step reports its own failure, so this method
         * reports only success.
         */
        private void dealUpdate() {
            AILog.info(FLAG_UPDATE, "dealUpdate -> start...");
            if (applyPatches()) {
                if (extractPackages()) {
                    AILog.info(FLAG_UPDATE, "dealUpdate -> clear not finished clean list");
                    // Cleared before cleanUp, so paths recorded as unfinished are not touched;
                    // only cleanList entries are deleted.
                    cleanupList.unfinishedList.clear();
                    cleanupList.cleanUp();
                    // Runs after the bus keys were updated in extractPackages, so the next prepare
                    // reads the new homes from the bus.
                    config.resetResults();

                    reporter.reportSuccess();
                    AILog.info(FLAG_UPDATE, "update success...");
                }
            }
        }

        /**
         * Patches the core package before the custom one and stops at the first error id,
         * reporting it; the custom package is not patched if the core patch fails.
         */
        private boolean applyPatches() {
            if (duicoreUpdated) {
                AILog.info(FLAG_UPDATE, "begin to patch duicore");
                String errId = applyPatch(config.duicoreParams, true);
                AILog.info(FLAG_UPDATE, "patch duicore end");
                if (!TextUtils.isEmpty(errId)) {
                    reporter.reportFailure(errId);
                    return false;
                }
            }
            if (customUpdated) {
                AILog.info(FLAG_UPDATE, "begin to patch custom");
                String errId = applyPatch(config.customParams, false);
                AILog.info(FLAG_UPDATE, "patch custom end");
                if (!TextUtils.isEmpty(errId)) {
                    reporter.reportFailure(errId);
                    return false;
                }
            }
            return true;
        }

        /**
         * Extracts each offered package and, only after it succeeds, stores its new home and
         * backup zip on the bus. A core failure stops before any custom work, and both failures
         * report 070309.
         */
        private boolean extractPackages() {
            if (duicoreUpdated) {
                AILog.info(FLAG_UPDATE, "begin to extract duicore");
                if (!extractPackage(config.duicoreParams, true)) {
                    reporter.reportFailure("070309");
                    return false;
                }

                AILog.debug(FLAG_UPDATE, "customDuicoreHome = " + config.duicoreParams.extractTargetPath);
                // The new home and zip persist across restarts and become the inputs of the next
                // prepareDuicore.
                busClient.requestArgs("/local_keys/duicore_home", "set", config.duicoreParams.extractTargetPath, "true");
                busClient.requestArgs("/local_keys/duicore_backup_zip_path", "set", config.duicoreParams.newZipPath, "true");
                AILog.info(FLAG_UPDATE, "extract duicore end");
            }
            if (customUpdated) {
                AILog.info(FLAG_UPDATE, "begin to extract custom");
                if (!extractPackage(config.customParams, false)) {
                    reporter.reportFailure("070309");
                    return false;
                }

                busClient.requestArgs("/local_keys/custom_home", "set", config.customParams.extractTargetPath, "true");
                busClient.requestArgs("/local_keys/custom_backup_zip_path", "set", config.customParams.newZipPath, "true");
                AILog.info(FLAG_UPDATE, "extract custom end");
            }
            return true;
        }

        /**
         * Extracts newZipPath into a fresh directory named prefix plus version. On success it
         * queues the old home and old backup zip for deletion, unless they are user-defined paths.
         * Returns false if the directory cannot be created or unzip returns non-zero.
         */
        private boolean extractPackage(final PackageParams pkg, boolean isDuicore) {
            String packagePrefixStr;
            if (isDuicore) {
                packagePrefixStr = "duicore-";
            } else {
                packagePrefixStr = "custom-";
            }
            // Example: core version "3.0" extracts into the data path "duicore-3.0".
            pkg.extractTargetPath = PathConfig.getInstance().getDataPath(packagePrefixStr + pkg.metaData.getVersion());
            cleanupList.addUnfinishedPath(pkg.extractTargetPath);
            if (FileUtils.isDir(pkg.extractTargetPath)) {
                // If the target is also the current home, home and backupZipPath are blanked so
                // the freshly extracted directory is not queued later as the old home and deleted
                // by cleanUp.
                if (TextUtils.equals(pkg.home, pkg.extractTargetPath)) {
                    AILog.warn(FLAG_UPDATE, "It seems that you got a same version of the resouce package.");
                    pkg.backupZipPath = "";
                    pkg.home = "";
                } else {
                    AILog.warn(FLAG_UPDATE, "It seems that an error occured last time when extracting zip.");
                }
                // The existing directory, whether it is the current home or a leftover from a
                // failed extract, is removed before unzipping.
                FileUtils.deleteDir(pkg.extractTargetPath);
            }
            AILog.debug(FLAG_UPDATE, "extract start...");
            if (FileUtils.createOrExistsDir(pkg.extractTargetPath)) {
                AILog.debug(FLAG_UPDATE, "extract from " + pkg.newZipPath + " -> " + pkg.extractTargetPath);
                // A return value of 0 from AIUtlis.unzipFile means success.
                if (AIUtlis.unzipFile(pkg.newZipPath, pkg.extractTargetPath) == 0) {
                    AILog.debug(FLAG_UPDATE, "extract end...");

                    // 原使用包可删
                    if (!TextUtils.equals(pkg.home, config.userDefinedDuicoreHome) && !TextUtils.equals(pkg.home, config.userDefinedCustomHome)) {
                        cleanupList.addCleanPath(pkg.home);
                    }

                    // The old backup zip is deleted only after a successful extract, so a failed
                    // attempt still leaves a patch base for a retry.
                    if (!TextUtils.equals(pkg.backupZipPath, config.userDefinedDuicoreBackupZip) && !TextUtils.equals(pkg.backupZipPath, config.userDefinedCustomBackupZip)) {
                        cleanupList.addCleanPath(pkg.backupZipPath);
                    }

                    return true;
                } else {
                    AILog.error(FLAG_UPDATE, "upzip failed ...");
                }
            }
            return false;
        }

        /**
         * Returns an empty string on success or an error id. A diff package is patched against the
         * current backup zip into "<prefix><version>-full.zip"; a full package simply becomes
         * newZipPath. Missing backup gives 070308, a non-zero bspatch result gives 070307.
         */
        private String applyPatch(final PackageParams pkg, boolean isDuicore) {
            boolean isDiffPatch = TextUtils.equals(pkg.metaData.getPackageType(), "diff");
            if (isDiffPatch) {
                // The downloaded diff is queued for deletion; only the patched full zip is kept as
                // the new backup.
                pkg.patchPath = pkg.downloadedZipPath;
                cleanupList.addCleanPath(pkg.patchPath);
                String packagePrefixName;
                if (isDuicore) {
                    packagePrefixName = "duicore-";
                } else {
                    packagePrefixName = "custom-";
                }
                // Example: custom version "2.1" gives the data path "custom-2.1-full.zip".
                pkg.newZipPath = (PathConfig.getInstance().getDataPath(packagePrefixName + pkg.metaData.getVersion() + "-full.zip"));
                // apply patch
                if (!TextUtils.isEmpty(pkg.backupZipPath) && FileUtils.isFile(pkg.backupZipPath)) {
                    AILog.info(FLAG_UPDATE, "try apply patch. backupZipPath = " + pkg.backupZipPath + ", newZipPath = " + pkg.newZipPath + ", patchPath = " + pkg.patchPath);
                    // Arguments are old full zip, output zip and patch; 0 means the patch applied.
                    if (AIUtlis.applyPatch(pkg.backupZipPath, pkg.newZipPath, pkg.patchPath) == 0) {
                        // apply patch success
                        cleanupList.addUnfinishedPath(pkg.patchPath);
                    } else {
                        AILog.error(FLAG_UPDATE, "bspatch error...");
                        return "070307";
                    }
                } else {
                    // Without a backup zip a diff cannot be applied. The custom meta-data.info is
                    // queued for deletion, but deletion only happens in cleanUp after a later
                    // successful update.
                    if (!isDuicore) {
                        cleanupList.addCleanPath(pkg.home + "/meta-data.info");
                    }
                    return "070308";
                }
            } else {
                // A full package is extracted directly from the downloaded file, which later
                // becomes the stored backup zip.
                pkg.newZipPath = (pkg.downloadedZipPath);
                AILog.info(FLAG_UPDATE, "not diff patch , skip patch apply step. " + pkg.newZipPath);
            }
            return "";
        }
    }

    /**
     * Two path lists: cleanList is deleted by cleanUp after success, and unfinishedList is only
     * appended to and cleared.
     */
    private class CleanupList {
        List<String> cleanList = new ArrayList<>();
        List<String> unfinishedList = new ArrayList<>();

        /**
         * Each path is deleted as a file if it is one, otherwise as a directory. The list is
         * emptied afterwards, so a path queued twice is handled twice within one call.
         */
        void cleanUp() {
            for (String path : cleanList) {
                AILog.info(FLAG_UPDATE, "cleanList dele -> " + path);
                if (FileUtils.isFile(path)) {
                    boolean b = FileUtils.deleteFile(path);
                    AILog.info(FLAG_UPDATE, "cleanList dele success = " + b);

                } else {
                    boolean b = FileUtils.deleteDir(path);
                    AILog.info(FLAG_UPDATE, "cleanList dele success = " + b);
                }
            }
            cleanList.clear();
        }

        void addCleanPath(String path) {
            cleanList.add(path);
        }

        void addUnfinishedPath(String path) {
            unfinishedList.add(path);
        }
    }

    /**
     * Turns error ids into retries or into a sticky final message on the bus, and keeps the retry
     * counter across attempts.
     */
    private class ResultReporter {
        /**
         * Also used by the check callback to decide whether a server code is known, so adding an
         * entry changes which server codes pass through unchanged.
         */
        private Map<String, String> errorMessages;
        /**
         * Counts consecutive retries since the last final failure; reset to 0 only when a failure
         * is published.
         */
        private int retryCount = 0;

        public ResultReporter() {
            errorMessages = new HashMap<String, String>();
            errorMessages.put("070301", "can not auth by server");
            errorMessages.put("070302", "json decode failed");
            errorMessages.put("070303", "no new version found");
            errorMessages.put("070304", "need to upgrade sdk");
            errorMessages.put("070305", "network abnormal, can not connect to resouce server");
            errorMessages.put("070306", "Content-Type not zip");
            errorMessages.put("070307", "patch apply failed");
            errorMessages.put("070308", "backup zip not exist");
            errorMessages.put("070309", "extract zip file failed");
            errorMessages.put("070310", "Invalid product id");
            errorMessages.put("070311", "Invalid dds protocol version");
            errorMessages.put("070312", "Invalid user id");
            errorMessages.put("070313", "Invalid device id");
            errorMessages.put("070314", "Invalid result");
            errorMessages.put("070315", "Invalid alias key");
            errorMessages.put("070316", "resource not found");
            errorMessages.put("070317", "download checksum failed");
            errorMessages.put("070318", "Invalid access token");
            errorMessages.put("070319", "upgrade product resource");
            errorMessages.put("070320", "have not enough storage, need " + 200 + "MB space at least");
            errorMessages.put("070321", "io exception, please retry");
        }

        public void reportFailure(String errId) {
            // 070303, 070304, 070319 and 070320 are final at once; any other id triggers start()
            // again until three retries have run. Example: repeated 070305 makes four attempts in
            // total, and the fourth publishes the failure and resets the counter.
            if (TextUtils.equals("070303", errId) || TextUtils.equals("070319", errId) || TextUtils.equals("070304", errId) || TextUtils.equals("070320", errId) || retryCount >= 3) {
                retryCount = 0;
                try {
                    JSONObject errorMsg = new JSONObject();
                    errorMsg.put("state", "failed");
                    errorMsg.put("errId", errId);
                    errorMsg.put("error", errorMessages.get(errId));
                    busClient.publishSticky("local_update.finish", errorMsg.toString());
                } catch (JSONException e) {
                }
            } else {
                // An id not in the map logs its message as null; a published failure also carries
                // a null "error" in that case.
                AILog.info(FLAG_UPDATE, "update failed, errId = " + errId + ", errMsg = " + errorMessages.get(errId));
                retryCount++;
                // Synchronous re-entry: prepare and a new async check run inside this call, before
                // reportFailure returns.
                start();
            }
        }

        /**
         * Sticky publish on the same topic as failures, so subscribers tell the outcome apart by
         * the "state" field.
         */
        public void reportSuccess() {
            busClient.publishSticky("local_update.finish", "{\"state\": \"success\"}");
        }
    }
}
