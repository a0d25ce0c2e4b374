// Stand-in for XPage (com.xuexiang.xpage, JitPack only, not served): the activity that hosts pages (fragments).
package com.xuexiang.xpage.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class XPageActivity extends AppCompatActivity {

    /** Goes back one page, or closes the activity on its first page. */
    public void popPage() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /** Releases what the activity holds; runs in onDestroy. */
    protected void onRelease() {
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }
}
