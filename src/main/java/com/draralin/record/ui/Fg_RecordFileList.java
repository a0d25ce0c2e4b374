/*
 * Lists the records stored locally under uid 1, filtered by the search text, together with the
 * pen's connection and transfer state, which it reads from DeviceService's static fields. Showing
 * or reloading the tab, pull-to-refresh, search edits, the transfer bar and the refresh broadcast
 * all end in refreshList, which refills the single recordList the adapter holds. A tap on a row
 * asks the pen's service, by broadcast, to upload that record, and a long press opens its details.
 * The right-side swipe menu holds delete, which is confirmed through DialogSureFalse. The
 * broadcast receiver registered when the view is created is unregistered in onDestroy.
 */
package com.draralin.record.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralin.record.R;
import com.draralin.record.adapter.RecordFileListAdapter;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.core.BaseFragment;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.database.MessageSegmentDao;
import com.draralin.record.model.LoginModel;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.xuexiang.xui.utils.WidgetUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表(首页): the local records with search, pull-to-refresh, swipe-to-delete and the way to
 * the batch operations.
 */
public class Fg_RecordFileList extends BaseFragment {

    SwipeRefreshLayout refreshLayout;
    SwipeRecyclerView recyclerView;
    TextView tvTransport;
    RelativeLayout rlTransport;
    RelativeLayout rl_un_connect;
    TextView tv_right;
    ImageView iv_ble_device_un_connect;
    LinearLayout layout_right;
    LinearLayout ll_no_record;
    SearchView search;

    private String tag = Fg_RecordFileList.class.getSimpleName();

    MessageReaderDbHelper recordDb;
    MessageSegmentDao messageDb;
    List<RecordMessage> recordList = new ArrayList<>();
    private RecordFileListAdapter adapter;
    /**
     * The size of the previous result, handed to the next query; it starts at 0 and is updated
     * after each refresh.
     */
    int lastCount = 0;
    private String keyword = "";
    /**
     * Client id of the record being uploaded from the pen while offline (SP_BLE_RECORD_OFFLINE_CLIENTID).
     */
    private String offlineClientId = "";
    private RecordReceiver recordReceiver;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_record_file_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initRecordList creates the databases and adapter that refreshList
        // uses, so the first refreshList comes last.
        super.onViewCreated(view, savedInstanceState);
        initRecordList();
        initRefreshLayout();
        registerRecordReceiver();
        refreshList();
    }

    public LoginModel getCurrentLoginModel() {
        LoginModel loginModel = new LoginModel();
        // Records are kept under uid 1, as in the batch list.
        loginModel.setUid(1);
        return loginModel;
    }

    /**
     * 菜单创建器: one right-side delete item.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity).setBackground(R.drawable.menu_selector_red).setImage(R.drawable.ic_swipe_menu_delete).setText(getString(R.string.text_delete)).setTextColor(Color.WHITE).setWidth(width).setHeight(-1);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Closing the menu first keeps the row from staying swiped open behind the dialog.
            menuBridge.closeMenu();
            // In this library -1 is the right-side menu, and position 0 is its only item, the
            // delete that menuCreator adds.
            if (menuBridge.getDirection() == -1 && menuBridge.getPosition() == 0) {
                showDeleteDialog(adapterPosition);
            }
        }
    };

    protected void initRecordList() {
        // The stored id is read with the field's current value as the default, so a missing
        // setting leaves it as it was.
        offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", offlineClientId);
        recordDb = new MessageReaderDbHelper(activity);
        messageDb = new MessageSegmentDao(activity);
        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        // The adapter keeps this same list object; refreshList refills it in place rather than
        // replacing it, so the two stay in step.
        recyclerView.setAdapter(adapter = new RecordFileListAdapter(recordList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // the download icon of a record still on the pen
                if (!DeviceService.isBleConnected()) {
                    Ac_Main.showUnconnectTips((Ac_Main) activity);
                } else {
                    RecordMessage message = recordList.get(position);
                    // The upload is only requested here; the result comes back later as the
                    // refresh broadcast handled by RecordReceiver.
                    broadcastManager.sendBroadcast(new Intent("ACTION_RECORD_PEN_FILE_UP").putExtra("clientId", message.getCliendId())
                            .putExtra("fileId", message.getFileId()).putExtra("recordMessage", message));
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {
                startActivity(new Intent(activity, Ac_RecordingDetails.class).putExtra("recordMessage", recordList.get(position)));
            }
        }, activity));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and typing both filter at once; trimming means a query of only spaces
                // lists every record.
                keyword = query == null ? "" : query.trim();
                refreshList();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText == null ? "" : newText.trim();
                refreshList();
                return false;
            }
        });

        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Ac_BatchRecordFileList.class));
            }
        });
    }

    protected void initRefreshLayout() {
        refreshLayout.setColorSchemeColors(0xff0099cc, 0xffff4444, 0xff669900, 0xffaa66cc, 0xffff8800);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the pen is transferring the list is left as it is.
                if (DeviceService.connectionLost) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshList();
                }
            }
        });
    }

    /**
     * Requeries the list (all records, or those whose name holds the search text) and shows the
     * pen's connection and transfer state. Touches views, so it runs on the main thread.
     */
    public void refreshList() {
        // The user key is the text form of the uid, so with uid 1 the query runs for "1".
        String user = getCurrentLoginModel().getUid() + "";
        // An empty keyword lists all of the user's records; for example, typing "  memo " sets
        // keyword to "memo" and runs searchMessagesByName("memo", "1", lastCount).
        List<RecordMessage> resultList = "".equals(keyword)
                ? recordDb.queryMessagesByUser(user, lastCount)
                : recordDb.searchMessagesByName(keyword, user, lastCount);
        refreshLayout.setRefreshing(false);
        recordList.clear();
        recordList.addAll(resultList);
        adapter.notifyDataSetChanged();
        // The count is taken after the list is refilled, so the next query receives this result's
        // size.
        lastCount = recordList.size();
        // With no rows the whole refresh layout is hidden and the empty-state view is shown
        // instead, so pull-to-refresh is unavailable until the list fills.
        if (recordList.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            ll_no_record.setVisibility(View.VISIBLE);
        } else {
            ll_no_record.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        refreshDeviceState();
    }

    private void refreshDeviceState() {
        // The not-connected banner follows isBleConnected. The transfer bar is shown while
        // connectionLost is set or connectionState2 is above 0, and it displays that number.
        rl_un_connect.setVisibility(DeviceService.isBleConnected() ? View.GONE : View.VISIBLE);
        if (DeviceService.connectionLost || DeviceService.connectionState2 > 0) {
            rlTransport.setVisibility(View.VISIBLE);
            tvTransport.setText(String.valueOf(DeviceService.connectionState2));
        } else {
            rlTransport.setVisibility(View.GONE);
        }
    }

    /**
     * The "sure" button only closes the dialog; DeleteConfirmListener on the "false" button deletes.
     */
    private void showDeleteDialog(int position) {
        DialogSureFalse dialog = new DialogSureFalse(activity);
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
        // The listener receives the fragment, the row position and the dialog, so it can reach the
        // row and close the dialog once it acts.
        DeleteConfirmListener listener = new DeleteConfirmListener();
        listener.owner = this;
        listener.position = position;
        listener.dialog = dialog;
        dialog.getFalseText().setOnClickListener(listener);
        dialog.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_un_connect:
                Ac_Main.showUnconnectTips((Ac_Main) activity);
                break;
            case R.id.layout_back:
                // leaves the search
                search.setQuery("", false);
                keyword = "";
                refreshList();
                break;
            case R.id.rlTransport:
                refreshList();
                break;
        }
    }

    /**
     * These static accessors reach the fragment's private tag and offline client id from code that
     * holds only the instance.
     */
    static String tagOf(Fg_RecordFileList owner) {
        return owner.tag;
    }

    static String offlineClientIdOf(Fg_RecordFileList owner) {
        return owner.offlineClientId;
    }

    /**
     * The pen's delete command takes the file id (hex) with its byte pairs reversed, as the batch
     * delete sends it.
     */
    static String toHexFileId(String fileId) {
        // All of the conversion is done by DeviceService.reverseHexPairs; this method adds nothing
        // to it.
        return DeviceService.reverseHexPairs(fileId);
    }

    protected void registerRecordReceiver() {
        recordReceiver = new RecordReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the refresh action requeries the list. The two connection actions and the offline
        // file count action only redraw the device state.
        filter.addAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        filter.addAction("ACTION_RECORD_PEN_BLE_CONNECTED");
        filter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        filter.addAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
        broadcastManager.registerReceiver(recordReceiver, filter);
    }

    private class RecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(tag, "Action=" + intent.getAction());
            if ("ACTION_RECORD_PEN_RECORD_REFRESH".equals(intent.getAction())) {
                // Unlike initRecordList, an unset value here clears the offline id to "".
                offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                refreshList();
            } else if ("ACTION_RECORD_PEN_IMEI_CHECK_FAIL".equals(intent.getAction())) {
                // the pen is bound to another account: the backend's word, and the pen is let go
                ToastUtil.getInstance().showToast(activity, intent.getStringExtra("resultMessage"));
                // Disconnecting is skipped when the device service has no instance, so the toast
                // is still shown.
                if (DeviceService.getInstance2() != null) {
                    DeviceService.getInstance2().disconnectDevice();
                }
            } else {
                refreshDeviceState();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null when no view was ever created, because registration happens in
        // onViewCreated.
        if (recordReceiver != null) {
            broadcastManager.unregisterReceiver(recordReceiver);
        }
    }

    @Override
    public void onFirstHide() {

    }

    @Override
    public void onReload() {
        refreshList();
    }

    @Override
    public void onShow() {
        // Each time the tab is shown, the list and the pen state are read again, so changes made
        // on other screens appear.
        refreshList();
    }

    @Override
    public void onHide() {

    }
}
