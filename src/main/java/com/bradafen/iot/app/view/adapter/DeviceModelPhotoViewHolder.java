/*
 * Holds the ImageView that DeviceModelPhotoAdapter creates for each banner page, so binding can
 * load a photo into it without searching the view hierarchy.
 */
package com.bradafen.iot.app.view.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class DeviceModelPhotoViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageView;

    public DeviceModelPhotoViewHolder(ImageView view) {
        super(view);
        this.setImageView(view);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
