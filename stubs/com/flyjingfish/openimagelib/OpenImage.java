// Stand-in for OpenImage (com.flyjingfish.openimagelib): a full-screen dialog that pages through the images
// (loaded with Glide), starting at the clicked one, with an optional close button.
package com.flyjingfish.openimagelib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.flyjingfish.openimagelib.beans.CloseParams;
import com.flyjingfish.openimagelib.enums.MediaType;

import java.util.ArrayList;
import java.util.List;

public class OpenImage {

    private final Activity activity;
    private final List<String> urls = new ArrayList<>();
    private CloseParams closeParams;
    private int clickPosition;

    private OpenImage(Activity activity) {
        this.activity = activity;
    }

    public static OpenImage with(Activity activity) {
        return new OpenImage(activity);
    }

    /** No source view to animate from. */
    public OpenImage setNoneClickView() {
        return this;
    }

    public OpenImage setShowClose(CloseParams closeParams) {
        this.closeParams = closeParams;
        return this;
    }

    /** The source view's scale type only shapes the opening animation, which this viewer does not play. */
    public OpenImage setSrcImageViewScaleType(ImageView.ScaleType scaleType, boolean autoSetScaleType) {
        return this;
    }

    /**
     * The media type is ignored here, so every URL, a video's too, is loaded by Glide as a still
     * image, while the real OpenImage library can also play video.
     */
    public OpenImage setImageUrlList(List<String> urls, MediaType mediaType) {
        this.urls.clear();
        this.urls.addAll(urls);
        return this;
    }

    public OpenImage setClickPosition(int position) {
        this.clickPosition = position;
        return this;
    }

    public void show() {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new RecyclerView.ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Glide.with(holder.itemView).load(urls.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setCurrentItem(clickPosition, false);
        if (closeParams != null && closeParams.getCloseLayoutParams() != null) {
            ImageView close = new ImageView(activity);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, closeParams.getCloseLayoutParams());
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
