/*
 * Inflates one device model row and shows a DeviceModelListItem in it: its picture file or a
 * default icon, the title as the model name and the subtitle as the model code. setValue follows
 * the same icon rules as the device list row and replaces every shown value on each call.
 */
package com.bradafen.iot.app.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.adapter.DeviceModelListItem;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;

import java.io.File;

import nl.beldelix.StringUtil;

public class NDeviceModelListItem extends LinearLayout {
    protected NLogback log = new NLogback(NDeviceModelListItem.class);

    protected LinearLayout layoutListItem;
    protected ImageView imageViewDeviceModelIcon;
    protected TextView textViewDeviceModelName;
    protected TextView textViewDeviceModelCode;

    public NDeviceModelListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.device_model_list_item, this, true);

        //layoutListItem
        layoutListItem = (LinearLayout) findViewById(R.id.layoutListItem);

        imageViewDeviceModelIcon = (ImageView) findViewById(R.id.imageViewDeviceModelIcon);
        textViewDeviceModelName = (TextView) findViewById(R.id.textViewDeviceModelName);
        textViewDeviceModelCode = (TextView) findViewById(R.id.textViewDeviceModelCode);

    }

    public void setValue(DeviceModelListItem item) {
        // An empty or null file name shows the default model icon. A name whose file does not
        // exist shows it too.
        if (StringUtil.isNullOrEmpty(item.getFileName())) {
            imageViewDeviceModelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_default_device_model_a));
        } else {
            File image = new File(item.getFileName());
            if (image.exists()) {
                // Both Glide caches are bypassed, so the circular image is decoded from the file
                // on every bind and never comes from an earlier load of the same path.
                Glide.with(this)
                        .load(NBasePath.getUriFromFile(getContext(), image))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(imageViewDeviceModelIcon);
            } else {
                // Clearing first stops an earlier pending load from overwriting the default icon
                // on a reused row.
                Glide.with(this).clear(imageViewDeviceModelIcon);
                imageViewDeviceModelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_default_device_model_a));
            }
        }

        // Title and subtitle go straight into the name and code views, and a null value leaves
        // that TextView empty.
        textViewDeviceModelName.setText(item.getTitle());
        textViewDeviceModelCode.setText(item.getSubTitle());
    }
}
