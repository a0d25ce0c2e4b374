/*
 * Runs a singleton that starts a local kernel and a message agent, reports readiness and
 * authorization through listener callbacks, and tears both down. init builds the bootloader and
 * agent, starts the DNS helper thread and runs an InitTask on its own thread. That task pauses
 * briefly if the time stored in dds/exit_flag is under three seconds old, starts the core,
 * subscribes to kernel and auth messages, starts the agent, and then waits on readyLatch for up to
 * timeoutSeconds. The message callbacks set kernelState and authState. release posts a
 * ShutdownTask to the DDSWorker looper and stops DNS, and a failed start calls release itself.
 */
package com.quavador.dui.dds;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.ddsdns;
import com.quavador.bootloader.CoreManager;
import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.dui.dds.auth.AccessTokenManager;
import com.quavador.dui.dds.utils.AuthUtil;
import com.quavador.dui.dds.utils.FileUtils;
import com.quavador.libbase.server.pcmserver.PcmServer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DDS {


    private Context context; /* 上下文对象 */

    public static String defaultAddress = "127.0.0.1:50001"; /* DDS运行地址 */

    private Agent agent;
    /**
     * Replaced on every init; ShutdownTask captures whichever instance is current when it is
     * posted.
     */
    private DdsBootloader core; /* 内核启动器 */

    /**
     * 0 until a kernel message arrives, 1 after sys.hybrid.missing, 2 after sys.kernel.ready;
     * ShutdownTask sets it back to 0.
     */
    private int kernelState = 0 ; /* 引擎状态 */
    /**
     * Tracks the two-signal auth path: 0 means no signal yet, 1 means one of local_auth.finish
     * success or token_refresh.finish has arrived, and 2 means both have.
     */
    private int authState = 0; /* 授权状态 */

    private static DDS instance; /* 单例 */

    private Thread initThread; /* 初始化线程 */
    /**
     * Set by a nonzero core start code or by the ready timeout, and cleared by ShutdownTask; the
     * timeout path checks it so it does not report a second error.
     */
    private boolean initFailed = false; /* 初始化是否失败 */

    private int runState = 0; /* 用于标识当前DDS是否是初始状态，或是已经执行过[release]方法的状态 */
    private static int timeoutSeconds = 60; /* 启动超时的秒数 */
    /**
     * Counted down by either kernel message; InitTask swaps in a new latch after a successful
     * start.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1); /* 用于等待DDS启动结果 */

    /**
     * Started in the constructor and never quit, so its looper is still available to run a
     * ShutdownTask after any number of init and release cycles.
     */
    private HandlerThread handlerThread = new HandlerThread("DDSWorker"); /* 用于执行异步任务 */
    private Handler workHandler;
    /**
     * Indexed by core start code minus one, so code 1 maps to the first message and code 3 to the
     * third; the ready timeout reports code 3 with an empty string instead.
     */
    private String[] errorMessages = {"解压dds.bin失败",
            "内核执行出错",
            "系统启动超时",
            "存储空间不足"}; /* 错误信息 */
    private int retryLimit = 4;

    /**
     * Stores the current epoch milliseconds as text, which InitTask reads at the next start to
     * judge how recently the kernel came up; write failures are printed and otherwise ignored.
     */
    private void writeExitFlag(String path) {
        try {
            FileUtils.writeStringToFile(System.currentTimeMillis() + "", path);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The worker thread must be started before the Handler is built, because getLooper blocks
     * until that thread has prepared its looper.
     */
    private DDS() {
        this.handlerThread.start();
        this.workHandler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DDS getInstance() {
        if(instance == null) {
            instance = new DDS();
        }

        return instance;
    }

    /**
     * Starts the kernel with the config on a new thread and returns at once; the init listener
     * hears whether it got ready, the auth listener how the device authorization ended.
     */
    public synchronized void init(Context context, DDSConfig config, DDSInitListener initListener, DDSAuthListener authListener) {
        this.context = context;
        // Each call builds a new bootloader and agent; an earlier pair is not shut down here.
        this.core = new DdsBootloader(context, config);
        this.agent = new Agent(context);
        InitTask task = new InitTask();
        task.initListener = initListener;
        task.authListener = authListener;
        task.dataDir = context.getFilesDir().getAbsolutePath();
        task.dds = this;
        // Marks the instance as started so that release will act.
        runState = 1;
        // The DNS helper runs concurrently with the init thread, and neither waits for the other.
        new DnsStartThread().start();
        initThread = new Thread(task, "DDSInit");
        initThread.start();
    }

    public synchronized void release() {
        AILog.info("DDS", "=====> release");
        if(runState == 0) {
            AILog.error("DDS", "already release, ignore.");
            return;
        }

        // Cleared before the shutdown is posted, so a second release returns early.
        runState = 0;
        // The shutdown runs later on the worker thread; release does not wait for it to finish.
        workHandler.post(new ShutdownTask());

        AILog.debug("DDS", "ddsdns stop before");
        AILog.info("DDS", "ddsdns stop ret : " + ddsdns.stop());
        try {
            // Waits at most 500 ms for the init thread. When release is called from that same
            // thread after a failed start, the join waits the full 500 ms.
            initThread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AILog.info("DDS", "=====> release end");
    }


    /**
     * Null until init has run.
     */
    public Agent getAgent() {

        return this.agent;
    }

    /**
     * Runs once per init on the DDSInit thread, using the listeners and data directory that init
     * sets.
     */
    private class InitTask implements Runnable {
        private DDSInitListener initListener;
        private DDSAuthListener authListener;
        private String dataDir;
        DDS dds;

        @Override
        public void run() {
            String lastInitTime;
            try {
                // A missing or unreadable flag goes to the IOException branch and counts as a
                // first start.
                lastInitTime = FileUtils.readFileToString(this.dataDir + "/dds/exit_flag").replace("\n", "");
                AILog.debug("DDS", "last init time, " + lastInitTime);
                // Only a value of at least ten digits, like the milliseconds writeExitFlag stores,
                // can trigger the pause; an empty or non-numeric flag skips it.
                if(lastInitTime.length() >= 10 && lastInitTime.matches("^[0-9]*$")) {
                    //判断双次初始化时间间隔 如果小于3000毫秒就Sleep 300毫秒
                    if(System.currentTimeMillis() - Long.parseLong(lastInitTime) < 3000L) {
                        try {
                            AILog.errorUntagged("Did not completely exit,waiting! ");
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                AILog.debug("DDS", "first init.");
                e.printStackTrace();
            }
            //启动内核
            int initCode = this.dds.core.start();
            // Code 0 means the core started; any other code is reported and marks the start as
            // failed.
            if(initCode != 0) {
                this.initListener.onInitError(initCode, this.dds.errorMessages[initCode - 1]);
                // Execution still goes on to register observers and wait on the latch; this flag
                // makes the timeout path skip a second report and sends the task to release at the
                // end.
                this.dds.initFailed = true;
            }
            //注册消息监听
            this.dds.agent.addMessageObservers(new String[]{"sys.hybrid.missing", "sys.kernel.ready", "local_auth.finish", "sys.token.invalid", "token_refresh.finish"}, new MessageObserver() {
                @Override
                public void onMessage(String s, String s1) {
                    AILog.debug("DDS", "agent: " + s);
                    // Treated as a finished start that is not ready: the latch is released so init
                    // does not time out, and onReady receives false because kernelState is 1.
                    if(s.equals("sys.hybrid.missing")) {
                        InitTask.this.dds.agent.getBusClient().unsubscribe(s);
                        InitTask.this.dds.kernelState = 1;
                        InitTask.this.dds.readyLatch.countDown();
                        InitTask.this.initListener.onReady(InitTask.this.dds.kernelState == 2);
                    } else if(s.equals("sys.kernel.ready")) {
                        InitTask.this.dds.agent.getBusClient().unsubscribe(s);
                        InitTask.this.dds.kernelState = 2;
                        InitTask.this.dds.readyLatch.countDown();
                        AILog.debug("DDS", "sys.kernel.ready countdown latch");
                        InitTask.this.initListener.onReady(InitTask.this.dds.kernelState == 2);
                        // Only a full ready updates the flag, so the next init's short-interval
                        // check measures from this moment.
                        InitTask.this.dds.writeExitFlag(InitTask.this.dataDir + "/dds/exit_flag");
                    } else if(s.equals("local_auth.finish")) {
                        // Auth outcomes are dropped when no auth listener was given.
                        if(InitTask.this.authListener == null) {
                            return;
                        }

                        try {
                            // With auth_type quavador_id, onAuthSuccess needs both this message
                            // and token_refresh.finish, in either order. Other types succeed on
                            // this message alone.
                            byte[] authTypeData = InitTask.this.dds.agent.getBusClient().requestArgs("/local_keys/auth_type", "get").data;
                            String authType = authTypeData != null?new String(authTypeData):"";
                            // A payload that is not JSON throws JSONException, and the message is
                            // dropped after the stack trace is printed.
                            JSONObject jo = new JSONObject(s1);
                            String state = jo.optString("state");
                            if(TextUtils.equals(state, "success")) {
                                if(TextUtils.equals(authType, "quavador_id")) {
                                    if(InitTask.this.dds.authState == 0) {
                                        InitTask.this.dds.authState = 1;
                                    } else {
                                        InitTask.this.dds.authState = 2;
                                        InitTask.this.authListener.onAuthSuccess();
                                    }
                                } else {
                                    InitTask.this.authListener.onAuthSuccess();
                                }
                            } else if(TextUtils.equals(state, "failed")) {
                                String errorId = jo.optString("errId");
                                String errMsg = jo.optString("error");
                                AILog.errorValue("DDS", "\n==================================================\n====================授权失败=======================\n=============apk 版本 -> " + AuthUtil.getApkVersion(InitTask.this.dds.context) + "\n============apk SHA256-> " + AuthUtil.getApkSha256(InitTask.this.dds.context) + "\n============apk packageName -> " + InitTask.this.dds.context.getPackageName() + "\n============errorId -> " + errorId + "\n============errorInfo -> " + errMsg + "\n==================================================");
                                InitTask.this.authListener.onAuthError(errorId, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(s.equals("sys.token.invalid")) {
                        AILog.error("DDS", "sys.token.invalid, will call refreshForInit");
                        // A token refresh is requested before the error is reported, even when no
                        // auth listener is set.
                        AccessTokenManager.getInstance(InitTask.this.dds.context).refreshForInit();
                        if(InitTask.this.authListener == null) {
                            AILog.error("DDS", "ddsAuthListener is null return");
                            return;
                        }

                        InitTask.this.authListener.onAuthError("070611", "access token is invalid");
                    } else if(s.equals("token_refresh.finish")) {
                        // Counts toward the two-signal rule whatever the auth type; at state 2,
                        // later refreshes change nothing. The state still advances when the
                        // listener is null.
                        if(InitTask.this.dds.authState == 0) {
                            InitTask.this.dds.authState = 1;
                        } else if(InitTask.this.dds.authState == 1) {
                            InitTask.this.dds.authState = 2;
                            if(InitTask.this.authListener != null) {
                                InitTask.this.authListener.onAuthSuccess();
                            }
                        }
                    }

                }
            });

            // Started after the observers are registered.
            this.dds.agent.start();

            try {
                // Blocks this thread for up to timeoutSeconds, 60 by default, until either kernel
                // message arrives; ok is false on timeout.
                boolean ok = this.dds.readyLatch.await((long)DDS.timeoutSeconds, TimeUnit.SECONDS);
                if(!ok && !this.dds.initFailed) {
                    this.initListener.onInitError(3, "");
                    this.dds.initFailed = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A failed start is torn down through release, which also stops DNS.
            if(this.dds.initFailed) {
                this.dds.release();
            } else {
                // Replaces the used latch with a fresh, unsignalled one.
                this.dds.readyLatch = new CountDownLatch(1);
                AILog.warn("DDS", "dds running");
            }

        }
    }

    /**
     * Resets kernelState and initFailed so a later start begins clean, and stops the agent before
     * shutting down the core. The agent and core are taken when the task is created.
     */
    private class ShutdownTask implements Runnable {
        private final Agent agent = DDS.this.agent;
        private final DdsBootloader core = DDS.this.core;

        @Override
        public void run() {
            DDS.this.kernelState = 0;
            // Releases the process-wide CoreManager and PcmServer before stopping this instance's
            // agent and core.
            CoreManager.getInstance().release();
            PcmServer.getInstance().release();
            DDS.this.initFailed = false;
            this.agent.stop();
            this.core.shutdown();
            AILog.warn("DDS", "dds shutdown");
        }
    }

    /**
     * Maps the stored state to 0 (not up), 1 (hybrid missing) or 2 (ready); any other stored value
     * reads as 0.
     */
    public int getKernelState() {
        switch (kernelState){
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;

        }
    }
}
