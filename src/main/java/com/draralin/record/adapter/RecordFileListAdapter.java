/*
 * Binds each RecordMessage into a row of the record list, choosing the row's icons, labels and
 * click behaviour from the item's type and state and from static connection flags on
 * DeviceService. convert runs on every bind of a recycled row, so it first resets the visibility,
 * name colour and drawables that a previous item may have changed, then applies one branch per
 * state. Taps on a row's icon or content go through isFastClick, which keeps one timestamp for all
 * rows, and then to the CustomItemClickListener given to the constructor. Each bound row's view is
 * stored in itemViews by layout position, and the row of the item being recorded is published
 * through pendingItemView.
 */
package com.draralin.record.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draralin.record.R;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.DateUtils;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordFileListAdapter extends BaseQuickAdapter<RecordMessage, BaseViewHolder> {

    private static final String TAG = "RecordFileListAdapter";
    private CustomItemClickListener itemClickListener;

    /**
     * Static, so it outlives any adapter instance; convert sets it to the row whose item matches
     * the stored device client id while DeviceService.deviceRecording is true.
     */
    public static View pendingItemView;

    public RecordFileListAdapter(List<RecordMessage> data, CustomItemClickListener itemClickListener, Context context) {
        super(R.layout.item_record_file_list2, data);
        this.itemClickListener = itemClickListener;
        // Assigns the inherited mContext from the argument; getStringById and the drawable and
        // colour lookups in convert read it.
        this.mContext = context;
    }

    /**
     * Maps layout position to row view; an entry is overwritten whenever that position is bound
     * again.
     */
    public Map<Integer, View> itemViews = new HashMap<>();

    long lastClickTime = 0;
    /**
     * The holder whose icon was last tapped; only the state 1 and state 4 icon handlers assign it,
     * just before calling the listener, so code reading it during the callback sees that row.
     */
    BaseViewHolder clickedHolder;
    /**
     * Name colours read from the first row ever bound, reapplied on each bind to undo the
     * light-blue highlight the recording branch puts on a row that is later recycled.
     */
    private ColorStateList defaultNameColors;
    /**
     * One timestamp is shared by every row, so a tap on any row within 1000 ms of the last
     * accepted tap on any row is dropped. Last accepted at 10,000 ms: a tap at 10,600 gives 600 <
     * 1000 and is dropped without moving the timestamp, while a tap at 11,000 gives 1000 and is
     * accepted.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void convert(BaseViewHolder  helper, RecordMessage item ) {

        // Hidden first and shown only on the last row, so a recycled view that used to be last
        // loses the spacer; with 5 items only position 4 shows it.
        helper.getView(R.id.viewBottom).setVisibility( View.GONE );
        if( helper.getLayoutPosition() == getData().size() - 1 ) {
            helper.getView(R.id.viewBottom).setVisibility( View.VISIBLE );
        }

        helper.setText(R.id.tvName, item.getName());
        helper.setText(R.id.tvTime, item.getUpdateTime());
        helper.setText(R.id.tvSecond2, DateUtils.formatSeconds((int) item.getSeconds()));
        // These resets undo what the branches below change on a recycled row: the recording branch
        // hides tvSecond2, recolours the name and shows ivRecording.
        helper.getView(R.id.tvSecond2).setVisibility(View.VISIBLE);
        if (defaultNameColors == null) {
            defaultNameColors = ((TextView) helper.getView(R.id.tvName)).getTextColors();
        }
        ((TextView) helper.getView(R.id.tvName)).setTextColor(defaultNameColors);
        helper.getView(R.id.ivRecording).setVisibility(View.GONE);
        helper.getView(R.id.iv_record_new_round).setVisibility(View.GONE);
        // Records the row view under its current position so other code can reach a row by
        // position.
        itemViews.put(helper.getLayoutPosition(), helper.getConvertView());

        if(item.getContent() != null){
            // Newlines, &nbsp; and <br> are stripped so markup-bearing content previews on one
            // line.
            final String existingContent = item.getContent().replace("\n","").replace("&nbsp;","").replace("<br>","");
            helper.setText(R.id.tvContent,existingContent);
        }else {
            helper.setText(R.id.tvContent,"");
        }

        // Types other than 1, 2 or 3 set no image, so ivCircle keeps whatever a previous bind put
        // there.
        if(1 == item.getType()){
            helper.setImageResource(R.id.ivCircle, R.mipmap.ic_type_tongchuan_small);
        }else if(2 == item.getType()){
            helper.setImageResource(R.id.ivCircle, R.mipmap.ic_type_recrod_only_small);
        }else if(3 == item.getType()){
            helper.setImageResource(R.id.ivCircle, R.mipmap.ic_type_record_trans_small);
        }

        // State 1 rows get the new badge at the end of the name, bounded to 70 by 40 pixels, plus
        // the download icon and the wait-to-reload text with no progress label.
        if(1 == item.getState() ){
            Drawable drawable= mContext.getResources().getDrawable(R.drawable.ic_record_new);
            drawable.setBounds(0, 0, 70, 40);
            ((TextView) helper.getView(R.id.tvName)).setCompoundDrawables(null,null,drawable,null);
            helper.getView(R.id.llIcon).setVisibility(View.VISIBLE);
            helper.getView(R.id.ivFileDownload).setVisibility(View.VISIBLE);
            helper.getView(R.id.tvProgress).setVisibility(View.GONE);
            ((TextView) helper.getView(R.id.tvTransState)).setText(getStringById(R.string.text_home_wait_reload));
            // An empty listener replaces any handler a previous bind left on llContent, so tapping
            // the content does nothing in this state.
            helper.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Only the icon block reacts in state 1: a debounced tap records this holder and
            // reports the row's view and position through onItemClick.
            helper.getView(R.id.llIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFastClick()) {
                        return;
                    }
                    if (itemClickListener != null) {
                        clickedHolder = helper;
                        itemClickListener.onItemClick(helper.getConvertView(), helper.getLayoutPosition());
                    }
                }
            });
        }else if(   "4".equals("" + item.getState()) ) {
            ((TextView) helper.getView(R.id.tvName)).setCompoundDrawables(null,null,null,null);
            // State 4, matched by comparing the state's string form with "4", shows the
            // start-reload text and a percentage from DeviceService.percentageOf of the local file
            // size against item.getVoiceFileSize().
            helper.getView(R.id.llIcon).setVisibility(View.VISIBLE);
            helper.getView(R.id.ivFileDownload).setVisibility(View.GONE);
            ((TextView) helper.getView(R.id.tvTransState)).setText(R.string.text_home_start_reload);
            helper.getView(R.id.tvProgress).setVisibility(View.VISIBLE);

            // Device type 6 measures the opus file and catches any failure, including a voice file
            // size that Long.valueOf cannot parse, leaving the label blank; other types measure
            // the voice path with no catch, so an exception there leaves convert.
            if (DeviceService.deviceType == 6) {
                try {
                    LogUtils.debug(TAG, FileUtil.getFileSize(new File(item.getOpusPath())) + ":" + Long.valueOf(item.getVoiceFileSize()));
                    ((TextView) helper.getView(R.id.tvProgress))
                            .setText(DeviceService.percentageOf(FileUtil.getFileSize(new File(item.getOpusPath())), Long.valueOf(item.getVoiceFileSize())) + "%");
                } catch (Exception e) {
                    // On failure the progress label is cleared.
                    ((TextView) helper.getView(R.id.tvProgress)).setText("");
                    Log.e(TAG, item.getName()+":"+item.getOpusPath(), e);
                }
            }else {
                ((TextView) helper.getView(R.id.tvProgress))
                        .setText(DeviceService.percentageOf(FileUtil.getFileSize(new File(item.getVoicePath())), Long.valueOf(item.getVoiceFileSize())) + "%");
            }

            // Empty listener for the same reason as in state 1: content taps are inert, only the
            // icon block reports clicks.
            helper.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            helper.getView(R.id.llIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFastClick()) {
                        return;
                    }
                    if (itemClickListener != null) {
                        clickedHolder = helper;
                        itemClickListener.onItemClick(helper.getConvertView(), helper.getLayoutPosition());
                    }
                }
            });
        }else{
            ((TextView) helper.getView(R.id.tvName)).setCompoundDrawables(null,null,null,null);
            // Any other state hides the icon block; a debounced tap on the content is reported
            // through onItemLongClick with the row's view and position.
            helper.getView(R.id.llIcon).setVisibility(View.GONE);
            helper.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(helper.getConvertView(), helper.getLayoutPosition());
                    }
                }
            });
            // The three checks below each compare the client id stored under SP_BLE_DEVICE_TIME
            // with the item's and run independently, so when several flags are set the later
            // block's text wins. A linked device marks the matching row with the recording
            // indicator, hides its duration and colours its name light blue.
            if(DeviceService.bleLinked && SharedPreferencesUtil.getString("cySpName","SP_BLE_DEVICE_TIME","").equals(item.getCliendId())){
                helper.getView(R.id.ivRecording).setVisibility(View.VISIBLE);
                helper.getView(R.id.tvSecond2).setVisibility(View.GONE);
                ((TextView) helper.getView(R.id.tvName)).setTextColor(mContext.getResources().getColor(R.color.xui_config_color_light_blue));
            }
            if(DeviceService.connectionLost && SharedPreferencesUtil.getString("cySpName","SP_BLE_DEVICE_TIME","").equals(item.getCliendId())){
                helper.getView(R.id.llIcon).setVisibility(View.VISIBLE);
                helper.getView(R.id.ivFileDownload).setVisibility(View.GONE);
                ((TextView) helper.getView(R.id.tvTransState)).setText(R.string.text_home_ing_reload);
                helper.getView(R.id.tvProgress).setVisibility(View.VISIBLE);
            }
            if(DeviceService.deviceStopped && SharedPreferencesUtil.getString("cySpName","SP_BLE_DEVICE_TIME","").equals(item.getCliendId())){
                helper.getView(R.id.llIcon).setVisibility(View.VISIBLE);
                helper.getView(R.id.ivFileDownload).setVisibility(View.GONE);
                ((TextView) helper.getView(R.id.tvTransState)).setText(R.string.text_home_start_reload);
                helper.getView(R.id.tvProgress).setVisibility(View.VISIBLE);
            }

            // The listener only records pendingItemView, and callOnClick runs it at once, so the
            // matching row is published during binding and again on any later tap of
            // ivFileDownload.
            if(DeviceService.deviceRecording){
                String clientId = SharedPreferencesUtil.getString("cySpName","SP_BLE_DEVICE_TIME","");
                if(clientId.equals(item.getCliendId())) {
                    pendingItemView = helper.getConvertView();
                    LogUtils.debug(TAG, "clientId:"+clientId);
                    helper.getView(R.id.ivFileDownload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             pendingItemView = helper.getConvertView();
                        }
                    });
                    helper.getView(R.id.ivFileDownload).callOnClick();
                }
            }
        }
    }

    private String getStringById( int stringId ) {
        return mContext.getString( stringId );
    }
}
