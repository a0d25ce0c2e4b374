/*
 * A dialog fragment that shows details of one recording and offers three actions: choosing the
 * record font size, setting a location, and deleting. Callers set a RecordMessage, a
 * CustomItemClickListener and a LocalBroadcastManager through the setters. initData fills the text
 * views from the record, and initViews creates the database helper and marks the stored font size.
 * Each action reports back through itemClickListener.onItemLongClick with a code: 1, 2 and 3 for
 * small, normal and big font, 4 when a location result has been saved, and 5 when deletion is
 * confirmed. Font choices are kept in SharedPreferences, so the next dialog reads the same value.
 */
package com.draralin.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.base.BaseDialogFragment;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.widget.dialog.DialogSureFalse;

public class RecordMoreDialog extends BaseDialogFragment {
    /**
     * 时长
     */
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    /**
     * 音频内容字数
     */
    @BindView(R.id.tvFontNumber)
    TextView tvFontNumber;
    /**
     * 文件大小
     */
    @BindView(R.id.tvFileSize)
    TextView tvFileSize;
    /**
     * 创建时间
     */
    @BindView(R.id.tvCreateTime)
    TextView tvCreateTime;
    /**
     * 修改时间
     */
    @BindView(R.id.tvAlterTime)
    TextView tvAlterTime;
    /**
     * 地址
     */
    @BindView(R.id.tvAddress)
    TextView tvAddress;

    /**
     * 点击监听
     */
    private CustomItemClickListener itemClickListener;

    /**
     * Must be set before initData to fill the details, and before a location result arrives, since
     * onActivityResult writes to it.
     */
    RecordMessage recordMessage;
    /**
     * The request code that onActivityResult compares against. A result with any other code is
     * ignored.
     */
    private final int requestCode = 12;

    /**
     * Stays null until initViews runs, and onActivityResult relies on it to store the location.
     */
    MessageReaderDbHelper dbHelper = null;

    /**
     * Supplied only through setLocalBroadcastManager, and sendBroadcastAction uses it directly, so
     * it must be set before a location result is handled.
     */
    LocalBroadcastManager localBroadcastManager;
    @BindView(R.id.ivFontLess)
    ImageView ivFontLess;
    @BindView(R.id.ivFontNormal)
    ImageView ivFontNormal;
    @BindView(R.id.ivFontAdd)
    ImageView ivFontAdd;

    /**
     * 显示删除提示对话框
     */
    private void showDeleteDialog() {
        // In this dialog the "sure" button only closes it. The "false" button is the one that
        // confirms deletion: it closes the prompt, dismisses this fragment, and sends code 5.
        // Without a listener, it only closes the prompt.
        final DialogSureFalse dialog = new DialogSureFalse(getContext());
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
                if (null != itemClickListener) {
                    dismiss();
                    itemClickListener.onItemLongClick(v, 5);
                }
            }
        });
        dialog.show();
    }

    /**
     * Resets all three icons to their unselected images, then switches on the one matching the
     * stored size. If no value is stored, the default NORMAL is used. An unrecognized stored value
     * leaves no icon selected.
     */
    void updateFontSizeIcons() {
        String currentSize = SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");

        ivFontLess.setImageResource(R.mipmap.ic_recording_more_font_less);
        ivFontNormal.setImageResource(R.mipmap.ic_recording_more_font_normal);
        ivFontAdd.setImageResource(R.mipmap.ic_recording_more_font_add);

        if ("SP_BLE_RECORD_FONT_SIZE_SMALL".equals(currentSize))
        {
            ivFontLess.setImageResource(R.mipmap.ic_recording_more_font_less_sel);
        }
        else if ("SP_BLE_RECORD_FONT_SIZE_NORMAL".equals(currentSize))
        {
            ivFontNormal.setImageResource(R.mipmap.ic_recording_more_font_normal_sel);
        }
        else if ("SP_BLE_RECORD_FONT_SIZE_BIG".equals(currentSize))
        {
            ivFontAdd.setImageResource(R.mipmap.ic_recording_more_font_add_sel);
        }
    }

    /**
     * Sends a bare Intent carrying only the action string, through the local manager, so only
     * receivers in this app can get it.
     */
    public void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles only an OK result with this fragment's request code. It reads the address parts plus
     * the Ing and Iat extras; Ing becomes the longitude and Iat the latitude.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == this.requestCode) {
                String DetailedAddress = data.getStringExtra("DetailedAddress");
                String Address = data.getStringExtra("Address");
                String ing = data.getStringExtra("Ing");
                String iat = data.getStringExtra("Iat");
                // The address is DetailedAddress and Address joined with no separator; for example
                // "Room 3" and "Main St" give "Room 3Main St". A missing extra shows up as the
                // text null.
                tvAddress.setText(DetailedAddress + Address);
                recordMessage.setAddress(DetailedAddress + Address);
                // Double.valueOf throws when Ing or Iat is missing or not numeric, and this
                // happens before the database update, so nothing is saved in that case.
                recordMessage.setLongitude(Double.valueOf(ing));
                recordMessage.setLatitude(Double.valueOf(iat));
                // The database row is updated through the record's id and name, using the same
                // joined address and the raw coordinate strings.
                dbHelper.updateLocation(recordMessage.getId(), recordMessage.getName(), DetailedAddress + Address, ing, iat);
                if (null != itemClickListener) {
                    itemClickListener.onItemLongClick(null, 4);
                }
                //发出广播，刷新列表内地址数据
                sendBroadcastAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        }
    }

    /**
     * Only these five ids route here, and each font case runs only when an item listener is set.
     */
    @OnClick({R.id.rlCancel, R.id.rlDelete, R.id.ivFontLess, R.id.ivFontNormal, R.id.ivFontAdd})
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.rlCancel:
                dismiss();
                break;

            case R.id.ivFontLess:
                if (null != itemClickListener) {
                    // Each font case first writes the new size, so updateFontSizeIcons reads the
                    // new value back and highlights the tapped icon. The listener then gets 1, 2
                    // or 3.
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_SMALL");
                    updateFontSizeIcons();
                    itemClickListener.onItemLongClick(v, 1);
                }
                break;
            case R.id.ivFontNormal:
                if (null != itemClickListener) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
                    // In this case the listener is notified before the icons are refreshed. In the
                    // other two cases the order is reversed.
                    itemClickListener.onItemLongClick(v, 2);
                    updateFontSizeIcons();
                }
                break;
            case R.id.ivFontAdd:
                if (null != itemClickListener) {
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_BIG");
                    updateFontSizeIcons();
                    itemClickListener.onItemLongClick(v, 3);
                }
                break;
            // 删除
            case R.id.rlDelete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId(Bundle bundle) {
        return R.layout.dialog_recording_more;
    }

    /**
     * If recordMessage was never set, every field keeps its layout text. The character count uses
     * the content's length, so the content string has to be non-null.
     */
    @Override
    public void initData() {
        if (null != recordMessage) {
            // StringUtils formats the record's seconds with the context, which makes the duration
            // text locale-aware.
            tvDuration.setText(StringUtils.formatDuration(recordMessage.getSeconds(), getContext()));
            tvFontNumber.setText(recordMessage.getContent().length() + "");
            tvFileSize.setText(recordMessage.getVoiceFileSize());
            tvCreateTime.setText(recordMessage.getCreateTime());
            tvAlterTime.setText(recordMessage.getUpdateTime());
            tvAddress.setText(recordMessage.getAddress());
        }
    }

    @Override
    public void initViews() {
        // Creating the helper here ties its context to the fragment's, and updateFontSizeIcons
        // shows the stored size as soon as the views exist.
        dbHelper = new MessageReaderDbHelper(getContext());
        updateFontSizeIcons();
    }

    @Override
    protected void initStyle() {
        // Uses the dialog style RecordTypeDialog.
        setStyle(STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    protected void initWindow() {
        // The window background becomes a semi-transparent color resource, so the screen behind
        // stays dimly visible.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent20);
    }

    /**
     * Must be called before a location result is handled, because sendBroadcastAction depends on
     * this manager.
     */
    public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    /**
     * Without a listener, the font buttons and the delete confirmation do nothing beyond closing
     * dialogs.
     */
    public void setItemClickListener(CustomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only the reference is stored, so onActivityResult's setters change the caller's
     * RecordMessage instance directly.
     */
    public void setRecordMessage(RecordMessage recordMessage) {
        this.recordMessage = recordMessage;
    }
}
