/*
 * Lists stored recordings from the local database in a swipeable list, with a right-side swipe
 * menu to delete or rename an entry and a tap that opens its details screen. initData calls
 * setupViews, which reads stored preferences, opens the database helper, wires the menus and
 * adapter and, through setupRefresh, does the first load. loadRecords refills the list shared with
 * the adapter; while DeviceService.connectionLost is set it also starts a background loop that
 * pushes the pen's offline upload progress to the adapter. Delete and rename both write to the
 * database, reload and send a local refresh action; onDestroy turns upload mode off and stops the
 * loop.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.adapter.RecordFileListAdapter2;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.TransDao;
import com.draralin.record.model.LoginModel;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.DeleteFileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.Dialog;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.xuexiang.xui.utils.WidgetUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录音列表展示界面
 */
public class Ac_CloudRecordFileList extends BaseActivity implements OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Static, so the value read from preferences in setupViews carries over to later instances; 3
     * is used when nothing is stored.
     */
    static int recordType = 3;//当前翻译的录音界面分类标识
    @BindView(R.id.recyclerView)
    SwipeRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.tvTransport)
    TextView tvTransport;
    @BindView(R.id.rlTransport)
    View rlTransport;
    private RecordFileListAdapter2 adapter;
    private String logTag = "Ac_CloudRecordFileList";

    @OnClick({R.id.layout_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // A height of -1 makes each item fill the row height; both items share the 70dp width.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            // Delete is added first and edit second, so they get menu positions 0 and 1, which
            // menuClickListener relies on.
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity).setBackground(R.drawable.menu_selector_red).setImage(R.drawable.ic_swipe_menu_delete).setText(getString(R.string.text_delete)).setTextColor(Color.WHITE).setWidth(width).setHeight(-1);
            rightMenu.addMenuItem(deleteItem);
            SwipeMenuItem addItem = new SwipeMenuItem(activity).setBackground(R.drawable.menu_selector_green).setImage(R.drawable.ic_swipe_menu_add).setText(getString(R.string.text_edit)).setTextColor(Color.WHITE).setWidth(width).setHeight(-1);
            rightMenu.addMenuItem(addItem);
        }
    };
    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // The menu is closed before acting so the row is back in place when a dialog opens or
            // the list reloads.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();// 左侧还是右侧菜单。
            int menuIndex = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            // Only the right menu gets items in menuCreator, so the right direction is the only
            // one handled.
            if (direction == -1) {//右侧菜单
                if (menuIndex == 0) {//删除
                    showDeleteDialog(adapterPosition);
                } else if (menuIndex == 1) {//编辑
                    editRecord(adapterPosition);
                }
            }
        }
    };


    MessageReaderDbHelper dbHelper = null;
    /**
     * The size of the list after the last load; it is passed to the database query on the next
     * load.
     */
    int recordCount = 0;
    /**
     * Shared with the adapter, which is built on this same list; positions from the list and menus
     * index into it.
     */
    List<RecordMessage> records = new ArrayList<>();
    /**
     * Runs the progress loop off the main thread; shutdownNow in onDestroy ends it.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();
    private String offlineClientId = "";
    private boolean isTransferring = false;
    private boolean isPaused = false;
    /**
     * Coordinates of the record being edited, kept as text between opening the edit dialog and
     * pressing Ok.
     */
    String longitude = "";
    String latitude = "";

    private void loadRecords() {
        List<RecordMessage> newRecords = dbHelper.queryCloudMessagesByUser(getLoginModel().getUid() + "", recordCount);
        refreshLayout.setRefreshing(false);
        LogUtils.debug("==========", "setRefreshing(false)");
        // An empty result still clears the list, so removing the last record leaves the list empty
        // on screen.
        if (newRecords.size() <= 0) {
            records.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        records.clear();
        // The new rows go in at position 0 and the list scrolls to the top, so the first returned
        // record is shown first.
        adapter.addMessages(0, newRecords);
        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();

        // recordCount now holds the size of the shared list, which the next query receives.
        recordCount = records.size();
        // The progress loop starts only when the service reports a lost connection.
        if (DeviceService.connectionLost) {
            refreshUploadProgress();
        }
    }


    private void refreshUploadProgress() {
        // The stored client id is reread so progress is reported against the upload the service
        // currently has pending.
        offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The loop runs until the service clears connectionLost or the executor is shut
                // down. shutdownNow interrupts the sleep; the empty catch absorbs that, and the
                // isShutdown check then ends the loop.
                while (DeviceService.connectionLost && !executor.isShutdown()) {
                    try {
                        if (DeviceService.connectionLost) {
                            DeviceService.getInstance();
                            if (DeviceService.isBleConnected()) {
                                LogUtils.debug(logTag, "refreshUpingProgress:offlineClientId:" + offlineClientId);
                                adapter.updateProgress(offlineClientId, DeviceService.offlineProgress);
                                // The one-second sleep only happens when Bluetooth is connected.
                                Thread.sleep(1000);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // One final update after the loop makes the list show the last progress value the
                // service reported.
                adapter.updateProgress(offlineClientId, DeviceService.offlineProgress);
            }
        });
    }

    /**
     * In this dialog the "sure" button only cancels; the "false" button is the one that deletes.
     */
    private void showDeleteDialog(final int i) {
        final DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(getString(R.string.text_record_all_delete_dialog_content));
        dialog.getSureText().setText(getString(R.string.text_record_all_delete_dialog_left_btn));
        dialog.getFalseText().setText(getString(R.string.text_record_all_delete_dialog_right_btn));
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The database row, the .pcm file and its .mp3 twin are removed: a record at a.pcm
                // also loses a.mp3.
                dbHelper.deleteById(records.get(i).getId());
                String path = records.get(i).getVoicePath();
                DeleteFileUtil.deleteFile(path);
                DeleteFileUtil.deleteFile(path.replace(".pcm", ".mp3"));

                DeviceService.getInstance();
                // With Bluetooth connected the pen service is told by local broadcast which
                // clientId was deleted. Otherwise only the stored offline id is cleared, when it
                // belongs to this record.
                if (DeviceService.isBleConnected()) {
                    Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
                    intent.putExtra("clientId", records.get(i).getCliendId());
                    localBroadcastManager.sendBroadcast(intent);
                } else {
                    //蓝牙已经断开了，如果当前删除的是正在上传的clientId，则把ID清空
                    if (records.get(i).getCliendId().equals(offlineClientId)) {
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                    }
                }
                // The reload runs before the broadcast, so this screen is already current when
                // other screens refresh.
                refresh();
                sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        });
        dialog.show();
    }

    private void editRecord(int i) {
        showEditDialog(records.get(i));
    }

    private void showEditDialog(RecordMessage message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_edit, null);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);

        EditText etTip = (EditText) dialog.findViewById(R.id.etTip);
        etTip.setText(message.getName());

        // The coordinates are turned into text here and parsed back on Ok, so a rename writes the
        // same location back along with the new name.
        longitude = message.getLongitude() + "";
        latitude = message.getLatitude() + "";

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);

        // Enter key events in the name field are consumed through onEditorAction.
        etTip.setOnEditorActionListener(this);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so leading and trailing spaces are not stored.
                dialog.dismiss();
                String name = etTip.getText().toString().trim();
                message.setLatitude(Double.valueOf(latitude));
                message.setLongitude(Double.valueOf(longitude));
                dbHelper.updateLocation(message.getId(), name, "", longitude, latitude);
                refresh();
                sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        });

        dialog.show();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_file_list_cloud;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        setupViews();
    }


    /**
     * The store keeps every record under the default login (uid 1), as the pen service saves them.
     */
    public LoginModel getLoginModel() {
        return TransDao.getDefaultLoginModel();
    }

    protected void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does nothing while the connection is lost and stops the spinner
                // at once, leaving the progress loop's list as it is.
                if (!DeviceService.connectionLost) {
                    loadRecords();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // The first load happens here, once the refresh listener is attached.
        refresh();
    }


    public void refresh() {
        loadRecords();
        onDataRefreshed();
    }

    protected void setupViews() {
        tv_title.setText(getString(R.string.tab_voice_file_list));
        // A stored record type replaces the static default before anything is loaded.
        recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", recordType);

        // The offline client id is read before the first load, so a loop started by it reports the
        // right record.
        offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
        dbHelper = new MessageReaderDbHelper(activity);

        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setSwipeMenuCreator(menuCreator);
        // 菜单点击监听。
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        recyclerView.setOnItemClickListener(this);

        // The adapter gets the same records list that loads, deletes and taps work on.
        adapter = new RecordFileListAdapter2(activity, records, localBroadcastManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(0xff0099cc, 0xffff4444, 0xff669900, 0xffaa66cc, 0xffff8800);

        setupRefresh();
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        // The tapped record is passed whole as the "recordMessage" extra, so it has to be
        // Serializable or Parcelable.
        RecordMessage message = records.get(adapterPosition);
        startActivity(new Intent(activity, Ac_RecordingDetails.class).putExtra("recordMessage", message));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the adapter is still in upload mode, the pen service is told to stop the upload
        // before the mode is switched off.
        if (adapter != null && adapter.getUploadMode()) {
            sendLocalAction("ACTION_RECORD_PEN_FILE_UP_OFF");
        }
        if (adapter != null)
            adapter.setUploadMode(false);
        // shutdownNow interrupts the progress loop so it ends with the screen.
        executor.shutdownNow();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Actions from the soft keyboard's action button arrive without a KeyEvent and are not
        // consumed.
        if (event == null) {
            return false;
        }
        // Only Enter key events are consumed; every other key passes through to the field.
        return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
