// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): a first-run guide: one page per image, the last one leads on.
package com.xuexiang.xui.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public abstract class BaseGuideActivity extends AppCompatActivity {
    private boolean fullScreen;

    /** The pages: drawable ids (Integer). */
    protected abstract List<Object> getGuideResourceList();

    /** The screen after the guide; null: the activity's intent, when it names another screen. */
    protected abstract Class<? extends Activity> getSkipClass();

    /** Call before super.onCreate: the guide hides the status bar. */
    protected void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final List<Object> pages = getGuideResourceList();
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView image = new ImageView(BaseGuideActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Object page = pages.get(position);
                if (page instanceof Integer) {
                    image.setImageResource((Integer) page);
                }
                if (position == pages.size() - 1) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onGuideFinished();
                        }
                    });
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    protected void onGuideFinished() {
        Class<? extends Activity> next = getSkipClass();
        if (next != null) {
            startActivity(new Intent(this, next));
        } else if (getIntent().getComponent() != null
                && !getIntent().getComponent().getClassName().equals(getClass().getName())) {
            startActivity(new Intent(getIntent()));
        }
        finish();
    }
}
