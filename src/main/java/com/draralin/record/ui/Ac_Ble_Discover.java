/*
 * Scans for Bluetooth LE devices with RxAndroidBle, SCAN_SECONDS at a time, and lists each MAC
 * address once. Choosing a row saves its address and name to preferences, then either asks a
 * running DeviceService to check its connection or starts the service, and closes the screen. The
 * scan subscription lives in scanDisposable: startScan replaces it, and stopScan and onDestroy
 * dispose of it. Subclasses change the search animation through onSearchStarted and
 * onSearchStopped.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.draralin.record.R;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 搜索录音笔页面：扫描附近的蓝牙设备，选中后保存地址并启动 DeviceService。
 */
public class Ac_Ble_Discover extends BaseActivity {

    private static final String TAG = "Ac_Ble_Discover";

    /**
     * 每次扫描的时长（秒），到时未找到设备则显示重新搜索
     */
    private static final long SCAN_SECONDS = 10;

    RelativeLayout layDiscover;
    RelativeLayout layRediscover;
    LinearLayout layResult;
    LinearLayout laySearchResult;
    RelativeLayout laySearch;
    LottieAnimationView ivSearchCircle;
    ImageView ivRefresh;
    ImageView iv_ble_search;

    private RxBleClient rxBleClient;
    private Disposable scanDisposable;
    /**
     * 本次扫描已显示的设备地址，同一设备只显示一次
     */
    private List<String> foundMacs = new ArrayList<>();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_ble_discover;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The client is created before the first scan, which starts as soon as the screen has its
        // data.
        rxBleClient = RxBleClient.create(activity);
        startScan();
    }

    @OnClick({R.id.ivRefresh, R.id.tvUnableOpen, R.id.ivClose, R.id.tvNoFound, R.id.rlRediscover})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            this.finish();

        } else if (id == R.id.ivRefresh || id == R.id.rlRediscover) {
            //重新搜索
            startScan();

        } else if (id == R.id.tvUnableOpen || id == R.id.tvNoFound) {
            //蓝牙打不开或搜不到设备，去引导页
            startActivity(new Intent(activity, Ac_RecordPenGuide.class));
        }
    }

    /**
     * 开始扫描，清空上次的结果
     */
    public void startScan() {
        // Disposing of the previous scan first keeps two scans from filling the same list.
        stopScan();
        foundMacs.clear();
        layResult.removeAllViews();
        layRediscover.setVisibility(View.GONE);
        layDiscover.setVisibility(View.VISIBLE);
        onSearchStarted();

        try {
            // take ends the scan after SCAN_SECONDS, which completes the stream and runs
            // onScanFinished. observeOn delivers results and the end on the main thread, where the
            // views are changed.
            scanDisposable = rxBleClient.scanBleDevices(new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build())
                    .take(SCAN_SECONDS, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ScanResult>() {
                        @Override
                        public void accept(ScanResult scanResult) {
                            RxBleDevice device = scanResult.getBleDevice();
                            addDevice(device.getName(), device.getMacAddress());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.debug(TAG, "scan error:" + throwable.getMessage());
                            // A scan error ends the search the same way, so the retry view appears
                            // when nothing was found.
                            onScanFinished();
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            onScanFinished();
                        }
                    });
        } catch (Exception e) {
            // A failure while setting up the scan is handled like a scan error.
            LogUtils.error(TAG, "startScan", e);
            onScanFinished();
        }
    }

    private void stopScan() {
        // Disposing stops the scan without calling the completion action, so onScanFinished does
        // not run here.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        scanDisposable = null;
    }

    /**
     * 扫描结束：没有找到设备时显示重新搜索
     */
    private void onScanFinished() {
        onSearchStopped();
        layDiscover.setVisibility(View.GONE);
        // The retry view is shown only when no device was listed during this scan.
        if (foundMacs.isEmpty()) {
            layRediscover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索动画的开始与停止
     */
    protected void onSearchStarted() {
        ivSearchCircle.playAnimation();
    }

    protected void onSearchStopped() {
        ivSearchCircle.cancelAnimation();
    }

    /**
     * 在结果列表中加一行，点击即连接该设备
     */
    public void addDevice(String name, final String macAddress) {
        // Null addresses and addresses already listed are skipped, so a device seen twenty times
        // in one scan still gives one row.
        if (macAddress == null || foundMacs.contains(macAddress)) {
            return;
        }
        foundMacs.add(macAddress);
        // A device without a name is shown by its MAC address.
        final String bleName = TextUtils.isEmpty(name) ? macAddress : name;
        // The row is inflated with the list as parent, for its layout parameters, but not
        // attached; addView adds it below.
        View item = LayoutInflater.from(activity).inflate(R.layout.item_ble_discover, layResult, false);
        ((TextView) item.findViewById(R.id.tvName)).setText(bleName);
        ((TextView) item.findViewById(R.id.tvMac)).setText(macAddress);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice(bleName, macAddress);
            }
        });
        layResult.addView(item);
    }

    /**
     * 保存选中的设备（DeviceService 从这两个键读取），启动服务后关闭页面
     */
    private void connectDevice(String bleName, String macAddress) {
        // The scan stops before the choice is saved and the service is contacted.
        stopScan();
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", macAddress);
        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_EXTRA_BLE_NAME", bleName);

        if (DeviceService.getInstance2() != null) {
            DeviceService.checkConnection();
        } else {
            Intent intent = new Intent(activity, DeviceService.class);
            // From Android O (API 26) on, the service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops scan results from reaching the views of a destroyed screen.
        stopScan();
        super.onDestroy();
    }
}
