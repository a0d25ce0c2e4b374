/*
 * Handles confirmed deletion of one recording listed in Fg_RecordFileList. It closes the
 * confirmation dialog, removes the record row and its messages, and deletes the audio files. It
 * then informs the connected device or clears the saved offline client id, and finally refreshes
 * the list.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.view.View;

import com.actions.voicebletest.utils.HexString;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.DeleteFileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;

class DeleteConfirmListener implements View.OnClickListener {
    /**
     * owner, position and dialog are assigned from outside before the listener is attached.
     * position indexes owner.recordList and is read several times, so the list must not change
     * before refreshList runs at the end.
     */
    Fg_RecordFileList owner;
    int position;
    DialogSureFalse dialog;
    @Override
    public void onClick(View v) {
        dialog.cancel();
        owner.recordDb.deleteById(owner.recordList.get(position).getId());
        owner.messageDb.deleteByClientId(owner.recordList.get(position).getCliendId());
        String voice_path=owner.recordList.get(position).getVoicePath();
        // Deletes the stored path and its .mp3 and .opus siblings. For a.pcm that is a.pcm, a.mp3
        // and a.opus; for a.mp3 the same path is deleted twice, plus a.opus.
        DeleteFileUtil.deleteFile(voice_path);
        DeleteFileUtil.deleteFile(voice_path.replace(".pcm",".mp3"));
        DeleteFileUtil.deleteFile(voice_path.replace(".pcm", ".opus").replace(".mp3", ".opus"));
        // With a BLE connection, device type 6 receives a byte command built from a fixed hex
        // prefix followed by the file id in hex. Other device types are told through a local
        // ACTION_RECORD_PEN_DELETE broadcast that carries the client id.
        if(DeviceService.getInstance2() != null && DeviceService.getInstance2().isBleConnected()){
            if(DeviceService.deviceType== 6) {
                LogUtils.log(Fg_RecordFileList.tagOf(owner), "010161696D742D3066," + Fg_RecordFileList.toHexFileId(owner.recordList.get(position).getFileId()));
                LogUtils.log(Fg_RecordFileList.tagOf(owner), "010161696D742D3066" + Fg_RecordFileList.toHexFileId(owner.recordList.get(position).getFileId()));
                DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("010161696D742D3066" + Fg_RecordFileList.toHexFileId(owner.recordList.get(position).getFileId())));
                owner.refreshList();
            }else {
                Intent intent = new Intent("ACTION_RECORD_PEN_DELETE");
                intent.putExtra("clientId", owner.recordList.get(position).getCliendId());
                owner.broadcastManager.sendBroadcast(intent);
                owner.refreshList();
            }
        } else {
            // Without a connection, if the deleted record is the one stored as the offline client
            // id, that stored id is emptied.
            if(owner.recordList.get(position).getCliendId().equals(Fg_RecordFileList.offlineClientIdOf(owner))){
                SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_OFFLINE_CLIENTID","");
            }
            owner.refreshList();
        }
    }
}
