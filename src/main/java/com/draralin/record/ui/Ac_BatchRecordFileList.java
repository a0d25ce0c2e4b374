/*
 * Batch-management screen for recordings: it lists the records stored for user uid 1, lets the
 * user tick items or toggle select-all, and deletes the ticked ones after two dialogs. initData
 * builds the list and adapter first, then initRefreshLayout triggers the first loadRecords, so the
 * view fields and database helpers must exist before that call. Deletion runs on a cached thread
 * pool: each checked record loses its message row, its segment rows and its audio files, and when
 * a Bluetooth link is up a delete command may also be sent to the device. The worker then posts
 * back through the handler to reload the list and broadcast a refresh action.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.actions.voicebletest.utils.HexString;
import com.draralin.record.R;
import com.draralin.record.adapter.BatchAllRecordingAdapter;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.LoginModel;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.DeleteFileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.draralin.record.widget.dialog.LoadingDialog;
import com.xuexiang.xui.utils.WidgetUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
    批量录音管理页
 */
public class Ac_BatchRecordFileList extends BaseActivity {

    /**
     * Adapter over recordList, created in initRecordList; onClick and loadRecords rely on
     * initRecordList having run first.
     */
    private BatchAllRecordingAdapter adapter;
    private String tag = Ac_BatchRecordFileList.class.getSimpleName();
    /**
     * Progress dialog shown while the delete worker runs; it is created in initData after the
     * first load, and the worker's posted callback dismisses it.
     */
    LoadingDialog loadingDialog2;
    /**
     * Handler bound to the looper of the thread that builds the activity; the delete worker posts
     * its UI work through it.
     */
    Handler handler = new Handler();
    /**
     * Select-all state, flipped only by tv_right; ticking single checkboxes does not change it.
     */
    boolean allSelected = false;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_file_list_batch_operate;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Order matters: initRecordList creates dbHelper, segmentDao and the adapter, which the
        // reloadData call inside initRefreshLayout uses for the first load.
        initRecordList();
        initRefreshLayout();
        loadingDialog2 = new LoadingDialog(activity);
    }

    /**
     * Created in initRecordList and null until then; loadRecords and both delete paths use them.
     */
    MessageReaderDbHelper dbHelper = null;
    MessageSegmentDao segmentDao = null;

    /**
     * Requeries the records into the list and then calls dismissDialogs; runs at start-up and
     * after each delete pass.
     */
    public void reloadData() {
        loadRecords();
        dismissDialogs();
    }

    /**
     * 发送App内广播
     */
    @Override
    public void sendLocalAction(String action) {
        // Goes through the inherited local broadcast manager, so only receivers registered inside
        // this app process get it.
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always returns a new model with uid 1, so loadRecords queries the records stored under the
     * user id string "1".
     */
    public LoginModel getCurrentLoginModel() {

        LoginModel loginModel = new LoginModel();

        loginModel.setUid(1);
        return loginModel;
    }

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    protected void initRefreshLayout() {
        // Pull-to-refresh only stops the spinner and does not requery, whatever the connection
        // state.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DeviceService.connectionLost) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // First load of the list, made after the refresh listener is in place.
        reloadData();
    }

    /**
     * Passed to queryMessagesByUser and then set to the number of loaded rows; an empty result
     * leaves it unchanged. Example: a first load returning 12 rows sets it to 12, and the next
     * reload passes 12.
     */
    int lastCount = 0;
    /**
     * Passed to the adapter at construction; it is cleared in place rather than replaced, and the
     * delete worker reads it from another thread.
     */
    List<RecordMessage> recordList = new ArrayList<>();

    @BindView(R.id.recycler_view)
    SwipeRecyclerView recyclerView;

    @BindView(R.id.ll_no_record)
    LinearLayout ll_no_record;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @OnClick({R.id.tv_right, R.id.rlDelete, R.id.tvComplete})
    public void onClick(View view) {
        // tvComplete and rlDelete open the same clear dialog, and both do nothing while no record
        // is ticked.
        switch (view.getId()) {
            case R.id.tvComplete:
                if (!hasCheckedRecords()) {
                    return;
                }
                showClearRecordDialog();
                break;
            case R.id.tv_right:
                // Flips allSelected and tests the new value: the first tap makes it true and shows
                // the unselect label, the next tap restores the select-all label.
                if ((allSelected = !allSelected)) {
                    tv_right.setText(R.string.text_unselect_all);
                } else {
                    tv_right.setText(R.string.text_select_all);
                }
                if (recordList != null) {
                    // Applies the new state to every record, overriding any single ticks.
                    for (RecordMessage message : recordList){
                        message.setChecked(allSelected);
                    }
                }
                // Full redraw so every checkbox shows the new state, then the delete button colour
                // follows the selection.
                adapter.notifyDataSetChanged();
                refreshDeleteButton();
                break;
            case R.id.rlDelete:
                if (!hasCheckedRecords()) {
                    return;
                }
                showClearRecordDialog();
                break;
        }
    }
    private void showClearRecordDialog() {
        // onClearAll passes true, which also sends the delete command to a connected device;
        // onClearOnly passes false; both still go through the confirmation dialog.
        ClearVoiceRecordDialog dialog = new ClearVoiceRecordDialog(Ac_BatchRecordFileList.this);
        dialog.setListener(new ClearVoiceRecordDialog.OnItemClick() {
            @Override
            public void onClearAll() {
                confirmDeleteRecords(true);
            }

            @Override
            public void onClearOnly() {
                confirmDeleteRecords(false);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @BindView(R.id.rlDelete)
    RelativeLayout rlDelete;
    @BindView(R.id.layout_back)
    LinearLayout layout_back;
    @BindView(R.id.ivDelete)
    ImageView ivDelete;

    /**
     * Client id read from preferences in initRecordList; deleting the record with this id while no
     * Bluetooth link is up clears the stored value.
     */
    private String offlineClientId = "";

    /**
     * Static, so the value read from preferences is shared across instances; 3 is used only when
     * no preference is stored.
     */
    static int recordType = 3;


    protected void initRecordList() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordType = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_RECORD_TYPE", recordType);

        offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
        dbHelper = new MessageReaderDbHelper(activity);
        segmentDao = new MessageSegmentDao(activity);
        WidgetUtils.initRecyclerView(recyclerView);
        // Item click and long-click callbacks are empty; selection goes through the checkbox
        // listener set below.
        recyclerView.setAdapter(adapter = new BatchAllRecordingAdapter(recordList, new CustomItemClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {

            }

            @Override
            public void onItemClick(View itemView, int position) {
            }
        }));

        refreshLayout.setColorSchemeColors(0xff0099cc, 0xffff4444, 0xff669900, 0xffaa66cc, 0xffff8800);

        // Each checkbox toggle only recolours the delete button; allSelected and the tv_right
        // label stay as they were.
        adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshDeleteButton();
            }
        });
    }
    /**
     * Uses color_f45353 when any record is ticked and color_e4E4E4 otherwise.
     */
    private void refreshDeleteButton() {
        if (hasCheckedRecords()){
            rlDelete.setBackgroundResource(R.color.color_f45353);
        }else {
            rlDelete.setBackgroundResource(R.color.color_e4E4E4);
        }
    }

    /**
     * Stops at the first ticked record; an empty list gives false.
     */
    private boolean hasCheckedRecords() {
        boolean hasSelected = false;
        if (recordList != null) {
            for (RecordMessage message : recordList){
                if (message.isChecked()){
                    hasSelected = true;
                    break;
                }
            }
        }
        return hasSelected;
    }

    private void loadRecords() {
        // uid 1 becomes the string "1", and lastCount is passed as the second argument.
        List<RecordMessage> resultList = dbHelper.queryMessagesByUser(getCurrentLoginModel().getUid() + "", lastCount);
        // Stops any running spinner before the views change, for empty and non-empty results
        // alike.
        refreshLayout.setRefreshing(false);
        LogUtils.debug("==========", "setRefreshing(false)");
        // Empty result: clear the list, hide the refresh layout and show the empty-state view.
        if (resultList.size() <= 0) {
            recordList.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setVisibility(View.GONE);
            ll_no_record.setVisibility(View.VISIBLE);
        } else {
            ll_no_record.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // Clearing first makes a reload replace the rows instead of appending; new rows go in
            // at index 0 and the view scrolls to the top.
            recordList.clear();
            adapter.addItems(0, resultList);
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
            lastCount = recordList.size();
        }
    }

    /**
     * Second confirmation before deleting; isDeleteDevice carries the clear-dialog choice. The
     * sure button only closes the dialog, while the false button starts the deletion.
     */
    private void confirmDeleteRecords(final boolean isDeleteDevice) {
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
                if (recordList != null) {
                    // Not cancellable while the worker runs; the worker's finally block dismisses
                    // it through the handler.
                    loadingDialog2.setCancelable(false);
                    loadingDialog2.showMessage(getString(R.string.text_deleting));
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A lost link or a recording in progress aborts the whole pass
                                // before anything is deleted; the finally block still dismisses
                                // the loading dialog and reloads.
                                if (DeviceService.connectionLost) {
                                    ToastUtil.getInstance().showToast(activity, getString(R.string.text_home_record_transing_tip));
                                    return;
                                }
                                if (DeviceService.isRecording) {
                                    ToastUtil.getInstance().showToast(activity, getString(R.string.text_home_recording_tip));
                                    return;
                                }
                                ArrayList<String> clientIdList = new ArrayList<String>();
                                for (RecordMessage message : recordList) {
                                    if (!message.isChecked()) {
                                        continue;
                                    }
                                    // Per-record try: a failure on one record is logged and the
                                    // loop moves on to the next.
                                    try {
                                    // Deletes the message row first, then the segment rows keyed
                                    // by client id, then the files.
                                    dbHelper.deleteById(message.getId());
                                    segmentDao.deleteByClientId(message.getCliendId());  //删除分段信息
                                    String path = message.getVoicePath();

                                    // Deletes the stored path and its .mp3 and .opus siblings.
                                    // Example: a.pcm also removes a.mp3 and a.opus; a.mp3 gives
                                    // a.mp3 twice and then a.opus.
                                    DeleteFileUtil.deleteFile(path);
                                    DeleteFileUtil.deleteFile(path.replace(".pcm", ".mp3"));
                                    DeleteFileUtil.deleteFile(path.replace(".pcm", ".opus").replace(".mp3", ".opus"));

                                    clientIdList.add(message.getCliendId());
                                    // Without a Bluetooth link, deleting the record that matches
                                    // offlineClientId clears the stored offline id; with a link,
                                    // the device command is sent only when isDeleteDevice is true.
                                    if (!DeviceService.getInstance2().isBleConnected()) {  // 未连接如果先删除了跟clientid一样的话，取消离线标记
                                        if (message.getCliendId().equals(offlineClientId)) {
                                            SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                                        }
                                    }else {
                                        if (isDeleteDevice){
                                            // Command bytes are a fixed hex prefix followed by the
                                            // client id as converted by HexString.strTo16, then
                                            // turned into bytes.
                                            String uniqueId = HexString.strTo16(message.getCliendId());  // clientid转16进制
                                            DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA0f0A" + uniqueId));
                                            try {
                                                // Waits 200 ms after each device command before
                                                // handling the next record.
                                                Thread.sleep(200);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                    }
                                    } catch (Exception e) {
                                        LogUtils.debug(tag, "delete record failed: " + e);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.debug(tag, "delete records failed: " + e);
                            } finally {
                            // Runs on the handler's thread whatever the outcome: dismisses the
                            // loading dialog, reloads from the database so deleted rows vanish,
                            // and broadcasts the refresh action to in-app receivers.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog2.isShowing()) {
                                        loadingDialog2.dismiss();
                                    }
                                    reloadData();
                                    sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                                }
                            });
                            }
                        }
                    });
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Cached pool that runs the delete worker off the UI thread, creating threads as needed.
     */
    ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * Listener form of the delete step that runs on the calling thread and also sends the
     * collected client ids and file ids in a batch-delete local broadcast; owner and dialog must
     * be set before onClick.
     */
    private class DeleteConfirmListener implements View.OnClickListener {

        Ac_BatchRecordFileList owner;
        DialogSureFalse dialog;

        @Override
        public void onClick(View v) {

            if (owner.recordList != null) {
                ArrayList<String> clientIdList = new ArrayList<String>();
                ArrayList<String> fileIdList = new ArrayList<String>();
                for (RecordMessage message : owner.recordList) {
                    if (!message.isChecked()) {
                        continue;
                    }
                    owner.dbHelper.deleteById(message.getId());
                    owner.segmentDao.deleteByClientId(message.getCliendId());  //删除分段信息
                    String path = message.getVoicePath();

                    DeleteFileUtil.deleteFile(path);
                    DeleteFileUtil.deleteFile(path.replace(".pcm", ".mp3"));
                    DeleteFileUtil.deleteFile(path.replace(".pcm", ".opus").replace(".mp3", ".opus"));

                    clientIdList.add(message.getCliendId());
                    fileIdList.add(message.getFileId());
                    // Clears the offline id only when no Bluetooth link is up and the record
                    // matches it; this path sends no device command.
                    if (!DeviceService.getInstance2().isBleConnected()&&message.getCliendId().equals(owner.offlineClientId)) {  // 未连接如果先删除了跟clientid一样的话，取消离线标记
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                    }
                }
                // Both lists go out as ArrayList<String> extras filled in the same order, so index
                // i in each refers to the same record.
                Intent intent = new Intent("ACTION_RECORD_PEN_DELETE_BATCH");
                intent.putExtra("clientIdList", clientIdList);
                intent.putExtra("fileIdList", fileIdList);
                owner.localBroadcastManager.sendBroadcast(intent);
            }
            // Reload and refresh broadcast run even when recordList is null; the dialog is closed
            // last.
            owner.reloadData();
            owner.sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            dialog.cancel();
        }
    }
}
