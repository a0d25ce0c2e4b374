/*
 * Binds each language entry to a popup row. The row's name comes from LanguageConstant, using the
 * app language stored in preferences and the entry's code. A check mark shows only for the
 * selected entry, and a tap on the name reports the row's position to the listener's
 * onItemLongClick.
 */
package com.draralin.record.adapter;

import android.view.View;

import com.draralin.record.R;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TransLanPopupAdapter extends BaseQuickAdapter<BaiduLanModel, BaseViewHolder> {

    private CustomItemClickListener clickListener;
    /** The app language the names are shown in. */
    private String s = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");

    /** layoutResId is the row layout, holding tvName and ivFlag. */
    protected TransLanPopupAdapter(int layoutResId, CustomItemClickListener clickListener) {
        // Data is passed as null, so rows appear only once a list is supplied to the adapter.
        super(layoutResId, null);
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, BaiduLanModel item) {
        // The display language is read once when the adapter is built, so a later language change
        // isn't reflected until a new adapter is made.
        helper.setText(R.id.tvName, LanguageConstant.getLanguageName(s,item.getNuance_code()));
        if(item.isSelected()){
            helper.setVisible(R.id.ivFlag, true);
        }else{
            helper.setVisible(R.id.ivFlag, false);
        }
        helper.getView(R.id.tvName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time rather than at bind time, so it stays
                    // right after rows are inserted or removed.
                    clickListener.onItemLongClick(view, helper.getLayoutPosition());
                }
            }
        });
    }
}
