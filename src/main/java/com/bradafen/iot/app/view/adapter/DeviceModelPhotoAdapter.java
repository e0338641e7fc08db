/*
 * Feeds a banner with photos read from local files, one full-size image view per page.
 * onCreateHolder builds a center-cropped ImageView that fills its parent and wraps it in
 * DeviceModelPhotoViewHolder. onBindView then loads the page's file into that view, or clears the
 * view when the file is missing.
 */
package com.bradafen.iot.app.view.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlevan.android.utils.NBasePath;
import com.youth.banner.adapter.BannerAdapter;

import java.io.File;
import java.util.List;

public class DeviceModelPhotoAdapter extends BannerAdapter<DeviceModelPhotoDataBean, DeviceModelPhotoViewHolder> {
    public DeviceModelPhotoAdapter(List<DeviceModelPhotoDataBean> mDatas) {
        super(mDatas);
    }

    @Override
    public DeviceModelPhotoViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new DeviceModelPhotoViewHolder(imageView);
    }

    @Override
    public void onBindView(DeviceModelPhotoViewHolder holder, DeviceModelPhotoDataBean data, int position, int size) {
        File photo = new File(data.fileName);
        // A missing file loads nothing, and the view is cleared.
        if(photo.exists()){
            // Memory and disk caching are both off, so each bind decodes the file again and a file
            // replaced at the same path shows its new contents.
            Glide.with(holder.getImageView())
                    .load(NBasePath.getUriFromFile(holder.getImageView().getContext(), photo))
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.getImageView());
        } else {
            // Cancels any pending load into this reused view, so an earlier request cannot fill it
            // after it has been cleared.
            Glide.with(holder.getImageView()).clear(holder.getImageView());
            holder.getImageView().setImageDrawable(null);
        }
    }
}
