/*
 * Holds one row of the record list and binds a RecordMessage into it, choosing from the message
 * state, the stored offline client id and DeviceService flags whether to show an upload button, a
 * circular progress bar, a percentage or a paused label. Taps on the upload icon or the progress
 * bar broadcast the message through the LocalBroadcastManager as an upload or offline-upload
 * action. RecordFileListAdapter2 calls bindMessage on each bind, setUploadMode when the mode
 * changes and updateProgress as transfer progress arrives. bindMessage must run before
 * updateProgress, since it assigns the message and the views that updateProgress uses.
 */
package com.draralin.record.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.R;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.widget.CircleProgressBar;
import com.xuexiang.xui.utils.ResUtils;

public class RecordingHolderView extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView contentView;
    private TextView timeView;
    private TextView durationView;
    private TextView nameView;
    private TextView addressView;
    private TextView secondaryDurationView;
    private ImageView uploadIcon;
    private CircleProgressBar progressBar;
    private RecordMessage message;
    private boolean uploadMode;
    private static String tag = "RecordingHolderView";
    private LinearLayout iconLayout;
    Context context;
    LocalBroadcastManager broadcastManager;
    public RecordingHolderView(Context context, View itemView, LocalBroadcastManager broadcastManager) {
        super(itemView);
        this.context = context;
        this.broadcastManager = broadcastManager;
    }

    /**
     * Each broadcast carries the client id, the file id and the whole message under fixed extra
     * keys; the action string tells the online upload from the offline one.
     */
    private void sendRecordAction(String action, RecordMessage message) {
        Intent intent = new Intent( action );
        intent.putExtra("clientId", message.getCliendId() );
        intent.putExtra("fileId", message.getFileId() );
        intent.putExtra("recordMessage", message );
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Per-holder debounce shared by the upload icon and the progress bar: a tap within 1000 ms of
     * the last accepted one, inclusive, is ignored. Last accepted at 5,000 ms: a tap at 6,000 is
     * dropped since 1000 <= 1000, one at 6,001 passes.
     */
    long lastClickTime = 0;
    private int clickIntervalMs = 1000;

    public void bindMessage(RecordMessage message) {
        this.message = message;

        // Views are looked up on every bind rather than in the constructor, so these fields stay
        // null until the first bindMessage.
        uploadIcon =itemView.findViewById(R.id.ivUploadIcon);
        icon = itemView.findViewById(R.id.ivIcon);
        contentView = itemView.findViewById(R.id.tvContent);
        durationView = (TextView) itemView.findViewById(R.id.tvSecond);
        secondaryDurationView = (TextView) itemView.findViewById(R.id.tvSecond2);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
        nameView = (TextView) itemView.findViewById(R.id.tvName);
        addressView = (TextView) itemView.findViewById(R.id.tvAddress);
        this.progressBar = (CircleProgressBar) itemView.findViewById(R.id.circleProgressBar);
        iconLayout =  itemView.findViewById(R.id.llIcon);
        // Client id of the file being fetched offline, empty when none is stored; it decides below
        // which row shows offline progress.
        String offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID","");
        secondaryDurationView.setText( StringUtils.formatDuration( message.getSeconds(), context ));
        // The duration label starts hidden on every bind and only the branches that need it reveal
        // it.
        durationView.setVisibility( View.INVISIBLE );
        // State 0 is the only state that shows upload controls; every other state clears them in
        // the else branch.
        if (0 ==  message.getState()) {

            // An empty listener replaces any handler a previous bind left on the icon block, so
            // tapping it does nothing.
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            uploadIcon.setVisibility(View.VISIBLE);
            Drawable drawable= ResUtils.getResources().getDrawable(R.drawable.ic_record_new);
            drawable.setBounds(0, 0, 70, 40);
            nameView.setCompoundDrawables(null,null,drawable,null);
            durationView.setText( R.string.text_record_file_up_waiting_trans );
            durationView.setVisibility( View.VISIBLE );
            // A tap does nothing unless DeviceService has an instance with a BLE connection and
            // the debounce window has passed.
            uploadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( DeviceService.getInstance2() == null ||
                            !DeviceService.getInstance2().isBleConnected()) return;
                    long now = System.currentTimeMillis();
                    if( now - lastClickTime  <= clickIntervalMs ) return;
                    lastClickTime = now;
                    String offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID","");
                    // Outside upload mode a normal upload starts with the bar reset to 0; in
                    // upload mode only the row for the stored offline client id can start, and it
                    // shows the paused label.
                    if(!DeviceService.connectionLost ) {
                        sendRecordAction( "ACTION_RECORD_PEN_FILE_UP", message  );
                        uploadIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        durationView.setVisibility(View.VISIBLE);
                    }else{
                        if (offlineClientId.equals(message.getCliendId() )) {
                            sendRecordAction( "ACTION_RECORD_PEN_FILE_UP_OFF", message  );
                            uploadIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            icon.setImageResource(R.mipmap.ic_recording_upload_start);
                            icon.setVisibility(View.GONE);
                            durationView.setText(R.string.text_record_file_up_pause_trans);
                            durationView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Same checks and broadcasts as the upload icon, except the bar keeps its current
            // progress instead of being reset to 0.
            this.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( DeviceService.getInstance2() == null ||
                            !DeviceService.getInstance2().isBleConnected()) return;
                    long now = System.currentTimeMillis();
                    if( now - lastClickTime  <= clickIntervalMs ) return;
                    lastClickTime = now;
                    String offlineClientId = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID","");
                    if(!DeviceService.connectionLost ) {
                        sendRecordAction( "ACTION_RECORD_PEN_FILE_UP", message  );
                        progressBar.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        durationView.setVisibility(View.VISIBLE);
                    }else{
                        if (offlineClientId.equals(message.getCliendId() )) {
                            sendRecordAction( "ACTION_RECORD_PEN_FILE_UP_OFF", message  );
                            progressBar.setVisibility(View.VISIBLE);
                            icon.setImageResource(R.mipmap.ic_recording_upload_start);
                            icon.setVisibility(View.GONE);
                            durationView.setText(R.string.text_record_file_up_pause_trans);
                            durationView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            // Per-file flag stored under the offline client id key with the message's client id
            // appended; when set it shows a paused bar for a file other than the current offline
            // one.
            boolean downLoadGuide = SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID" + message.getCliendId(), false);


            // The stored id must also be non-empty, so an empty preference never matches a message
            // with an empty client id.
            if (TextUtils.equals(offlineClientId, message.getCliendId() ) && !TextUtils.isEmpty(offlineClientId)){
                //需要显示状态
                if(DeviceService.connectionLost  ) {
                    progressBar.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.GONE);
                    // Progress is receiveSize / totalSize scaled by 25, or by 200 for device type
                    // 4: 50 of 200 bytes gives 0.25 * 25 = 6.25, rounded to 6, or 50 for type 4. A
                    // zero total size gives Infinity or NaN, which Math.round turns into
                    // Integer.MAX_VALUE or 0.
                    int progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 25.f );
                    if( DeviceService.deviceType == 4 )
                        progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 200.f );
                    progressBar.setProgress( progress );
                    // In upload mode the same number appears as a percentage; the other branches
                    // show the paused label instead.
                    durationView.setText( progress + "%" );
                    durationView.setVisibility(View.VISIBLE);
                }else {
                    uploadIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.mipmap.ic_recording_upload_start);
                    icon.setVisibility(View.GONE);
                    int progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 25.f );
                    if( DeviceService.deviceType == 4 )
                        progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 200.f );
                    progressBar.setProgress(  progress );
                    durationView.setText(R.string.text_record_file_up_pause_trans);
                    durationView.setVisibility(View.VISIBLE);
                }

            }else if(downLoadGuide){
                uploadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                icon.setImageResource(R.mipmap.ic_recording_upload_start);
                icon.setVisibility(View.GONE);
                int progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 25.f );
                if( DeviceService.deviceType == 4 )
                    progress = Math.round( ((float) message.getReceiveSize() / message.getTotalSize() ) * 200.f );
                progressBar.setProgress( progress );
                durationView.setText( R.string.text_record_file_up_pause_trans );
                durationView.setVisibility( View.VISIBLE );
            }else {
                // With no offline transfer for this file the bar is hidden; the icon image is set
                // but the icon itself stays hidden.
                progressBar.setVisibility(View.GONE);
                icon.setImageResource(R.mipmap.ic_recording_upload_wait);
                icon.setVisibility(View.GONE);
            }

        }else {
            //已下载文件
            icon.setVisibility(View.INVISIBLE);
            // Other states hide the upload controls and remove the new badge that a recycled
            // state-0 row may still carry; the icon is made invisible rather than gone, so it
            // keeps its space.
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            nameView.setCompoundDrawables(null,null,null,null);
        }

        addressView.setText( message.getAddress() );

        nameView.setText( message.getName()   );



        if(message.getContent() != null){
            // Strips newlines and &nbsp; only; <br> stays in the text.
            final String existingContent = message.getContent().replace("\n","").replace("&nbsp;","");
            contentView.setText(existingContent);
        }else {
            contentView.setText("");
        }

        timeView.setText(  message.getCreateTime() );
    }

    /**
     * Writes the static DeviceService.connectionLost, so the mode is shared by every holder and
     * the adapter and the last call wins; bindMessage and updateProgress read the static flag, not
     * the instance field.
     */
    public void setUploadMode(boolean uploadMode ) {
        DeviceService.connectionLost = uploadMode;
        this.uploadMode = uploadMode;
    }


    /**
     * Last value passed to updateProgress; the posted runnable uses its parameter, not this field.
     */
    int progress;
    /**
     * Posting to progressBar runs the view changes on the UI thread, and connectionLost is read
     * when the runnable runs, not when it is posted. At 100 or more the bar and icon are hidden;
     * below that the bar shows the value, with a label such as 42% in upload mode and the paused
     * label otherwise.
     */
    public void updateProgress (final int progress) {

        this.progress = progress;
        LogUtils.debug(tag, "updateProgress progress:"+progress+";clientId:"+ getMessage().getCliendId() );
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                if( DeviceService.connectionLost  ) {
                    if (progress >= 100) {
                        progressBar.setVisibility(View.GONE);
                        icon.setVisibility(View.GONE);
                    } else {
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        durationView.setText(progress + "%");
                        durationView.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (progress >= 100) {
                        progressBar.setVisibility(View.GONE);
                        icon.setVisibility(View.GONE);
                    } else {
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        durationView.setText(R.string.text_record_file_up_pause_trans);
                        durationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });




    }

    public RecordMessage getMessage() {
        return message;
    }
}
