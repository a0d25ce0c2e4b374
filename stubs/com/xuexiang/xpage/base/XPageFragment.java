// Stand-in for XPage (com.xuexiang.xpage, JitPack only, not served): a page: a fragment built from its layout, then initPage.
package com.xuexiang.xpage.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public abstract class XPageFragment extends Fragment {
    private View rootView;

    /** The page's layout; 0 gives an empty vertical page. */
    protected abstract int getLayoutId();

    protected abstract void initPage();

    protected abstract void initViews();

    protected abstract void initListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        } else {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            rootView = layout;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
    }

    public View getRootView() {
        return rootView;
    }

    /** The title: the page's class name unless a subclass names it. */
    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    /** Goes back one page. */
    public void popToBack() {
        if (getActivity() instanceof XPageActivity) {
            ((XPageActivity) getActivity()).popPage();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
