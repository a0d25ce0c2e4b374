/*
 * Backs a RecyclerView of RecordMessage rows with RecordingHolderView holders and keeps its own
 * list of those holders so upload mode and progress can be pushed straight to rows without a
 * rebind. Holders join holderViews when created or attached to the window. setUploadMode walks
 * that list to set each holder's mode, and updateProgress looks up the holder showing a given
 * client id, dropping it if its view has left the list. The mode is also written to the static
 * DeviceService.connectionLost, which the holders read when binding and when applying progress.
 */
package com.draralin.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.R;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.service.DeviceService;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RecordFileListAdapter2 extends RecyclerView.Adapter<RecordingHolderView> {

    /**
     * Holders known to the adapter, kept to one entry each by the contains checks on creation and
     * attach.
     */
    private List<RecordingHolderView> holderViews = new ArrayList<>();

    private boolean uploadMode;
    private Context context;
    private List<RecordMessage> messages;
    LocalBroadcastManager broadcastManager;

    public RecordFileListAdapter2(Context context, List<RecordMessage> messages, LocalBroadcastManager broadcastManager) {
        this.context = context;
        this.messages = messages;
        this.broadcastManager = broadcastManager;
    }
    /**
     * Pushes the current mode to every tracked holder; any exception during the walk is swallowed
     * and ends it.
     */
    private void  updateHolderModes( ) {
        if(holderViews.size() == 0) return;
        try {
            ListIterator<RecordingHolderView> vit = holderViews.listIterator();
            while (vit.hasNext()) {
                RecordingHolderView holderView = vit.next();
                if (holderView != null)
                    holderView.setUploadMode( uploadMode );
            }
        } catch ( Exception ignored ) { }
    }

    /**
     * Inserts at the given index, which must lie within 0 to the current size or addAll throws,
     * then redraws every row rather than notifying a range.
     */
    public void addMessages( int position , List<RecordMessage> messages ) {
        if( this.messages == null ) this.messages = new ArrayList<>();
        this.messages.addAll( position, messages );
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (messages != null) ? messages.size() : 0;
    }

    @Override
    public RecordingHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied;
        // the new holder starts in the current upload mode.
        View view = View.inflate(parent.getContext(), R.layout.item_record_file_list, null);
        RecordingHolderView holderView = new RecordingHolderView(context, view, broadcastManager );
        holderView.setUploadMode( uploadMode );
        if (!holderViews.contains(holderView)) {
            holderViews.add(holderView);
        }
        return holderView;
    }

    /**
     * Also sets the static DeviceService.connectionLost, so the flag is shared with every holder
     * and any other reader of DeviceService.
     */
    public void setUploadMode(boolean mode) {
        this.uploadMode = mode;
        DeviceService.connectionLost = mode;
        updateHolderModes();
    }

    /**
     * Empty client ids are ignored. The first holder whose message matches gets the update and the
     * search stops; a matching holder whose view has no parent is removed from the list and the
     * search goes on, so a row scrolled out of the list does not take the update.
     */
    public void updateProgress(String clientId, int progress) {
        if(TextUtils.isEmpty(  clientId   )) return;
          if(holderViews == null || holderViews.size() == 0) return ;
            try {
                ListIterator<RecordingHolderView> holderIterator =  holderViews.listIterator();
                while ( holderIterator.hasNext() ) {
                    RecordingHolderView holderView = holderIterator.next();
                    if(null == holderView ) continue;
                    RecordMessage message = holderView.getMessage();
                    if (message != null && TextUtils.equals(message.getCliendId(), clientId)) {
                        // holders no longer attached to the list are dropped
                        if(isDetached( holderView  )) {
                           holderIterator.remove();
                           continue;
                        }
                        holderView.updateProgress(progress);
                        break;
                    }
                }
            }catch( Exception ignored ) {}
    }

    /**
     * A holder counts as detached when its itemView has no parent, meaning the RecyclerView is not
     * currently showing it.
     */
    private boolean isDetached(  RecordingHolderView holderView ){
        if( null == holderView ) return false;
        return holderView.itemView.getParent() == null;
    }

    public boolean getUploadMode() {
        return uploadMode;
    }

    @Override
    public void onViewAttachedToWindow(RecordingHolderView holder) {
        super.onViewAttachedToWindow(holder);
        // Puts back holders that updateProgress removed as detached once their view is attached
        // again.
        if (!holderViews.contains(holder)) {
            holderViews.add(holder);
        }
    }


    @Override
    public void onBindViewHolder(RecordingHolderView holder, int position) {
        holder.bindMessage(messages.get(position));
    }

}
