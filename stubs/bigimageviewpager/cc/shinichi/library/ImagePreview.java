// Stand-in for BigImageViewPager's ImagePreview: a full-screen dialog paging through the images (Glide),
// opened at the index; a tap closes it when click-close is on.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    private static final ImagePreview instance = new ImagePreview();
    private Context context;
    private final List<String> images = new ArrayList<>();
    private int index;
    private boolean clickClose = true;

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImage(String image) {
        images.clear();
        images.add(image);
        return this;
    }

    public ImagePreview setImageList(List<String> list) {
        images.clear();
        if (list != null) images.addAll(list);
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        clickClose = enable;
        return this;
    }

    /**
     * The argument is ignored in this stub, unlike the library, whose preview can be closed by
     * dragging when this is on.
     */
    public ImagePreview setEnableDragClose(boolean enable) {
        return this;
    }

    /**
     * The argument is ignored in this stub, unlike the library, which shows a download button when
     * this is on.
     */
    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    public void start() {
        if (context == null || images.isEmpty()) return;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final List<String> urls = new ArrayList<>(images);
        final boolean closeOnClick = clickClose;
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (closeOnClick) image.setOnClickListener(v -> dialog.dismiss());
                Glide.with(image).load(urls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(index, urls.size() - 1)));
        dialog.setContentView(pager);
        dialog.show();
    }
}
