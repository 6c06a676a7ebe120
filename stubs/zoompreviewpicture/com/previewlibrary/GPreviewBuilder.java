// Stand-in for ZoomPreviewPicture's GPreviewBuilder: a full-screen dialog paging through the items; image items
// load with Glide, video items play in a VideoView. A tap closes it.
package com.previewlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final List<IThumbViewInfo> items = new ArrayList<>();
    private int index;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        items.clear();
        if (list != null) items.addAll(list);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * setSingleFling, setDrag and setType return the builder without storing anything, while in
     * ZoomPreviewPicture they set options of its preview screen.
     */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    public void start() {
        if (activity == null || items.isEmpty()) return;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                IThumbViewInfo item = items.get(position);
                FrameLayout page = new FrameLayout(container.getContext());
                page.setOnClickListener(v -> dialog.dismiss());
                if (!TextUtils.isEmpty(item.getVideoUrl())) {
                    VideoView video = new VideoView(container.getContext());
                    page.addView(video, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                    video.setVideoURI(Uri.parse(item.getVideoUrl()));
                    video.setOnPreparedListener(mp -> video.start());
                } else {
                    ImageView image = new ImageView(container.getContext());
                    page.addView(image, new FrameLayout.LayoutParams(-1, -1));
                    Glide.with(image).load(item.getUrl()).into(image);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(index, items.size() - 1)));
        dialog.setContentView(pager);
        dialog.show();
    }
}
