/*
 * Inflates one device list row and binds a DeviceListItem to it in setValue. The row shows a
 * circular picture from a local file or the default model icon, the title, an online or offline
 * network icon, and the subtitle. Each setValue call sets every one of these views again, so a row
 * can be rebound to another item.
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
import com.bradafen.iot.app.view.adapter.DeviceListItem;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;

import java.io.File;

import nl.beldelix.StringUtil;

public class NDeviceListItem extends LinearLayout {
    protected NLogback log = new NLogback(NDeviceListItem.class);

    protected LinearLayout layoutListItem;
    protected ImageView imageViewDeviceIcon;
    protected ImageView imageViewNetWork;
    protected TextView textViewDeviceTitle;
    protected TextView textViewDeviceSubTitle;

    public NDeviceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.device_list_item, this, true);

        //layoutListItem
        layoutListItem = (LinearLayout) findViewById(R.id.layoutListItem);

        imageViewDeviceIcon = (ImageView) findViewById(R.id.imageViewDeviceIcon);
        imageViewNetWork = (ImageView) findViewById(R.id.imageViewNetWork);
        textViewDeviceTitle = (TextView) findViewById(R.id.textViewDeviceTitle);
        textViewDeviceSubTitle = (TextView) findViewById(R.id.textViewDeviceSubTitle);
    }

    public void setValue(DeviceListItem item) {
        // An empty or null file name shows the default model icon. A name whose file does not
        // exist shows it too.
        if (StringUtil.isNullOrEmpty(item.getFileName())) {
            imageViewDeviceIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_default_device_model_a));
        } else {
            File image = new File(item.getFileName());
            if (image.exists()) {
                // Loads the file through a content Uri from NBasePath and crops it to a circle.
                // With the memory cache skipped and the disk cache off, each bind reads the file
                // again, so a replaced picture at the same path shows its new content.
                Glide.with(this)
                        .load(NBasePath.getUriFromFile(getContext(), image))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(imageViewDeviceIcon);
            } else {
                // Cancels any earlier Glide request on this view before the default icon is set,
                // so a load started for a previous item cannot replace that icon when it finishes.
                Glide.with(this).clear(imageViewDeviceIcon);
                imageViewDeviceIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_default_device_model_a));
            }
        }

        textViewDeviceTitle.setText(item.getTitle());

        // Online status only switches the network icon; the title and subtitle are set the same
        // way either way.
        if (item.isOnline()) {
            imageViewNetWork.setImageDrawable(getResources().getDrawable(R.drawable.ic_network_online));
        } else {
            imageViewNetWork.setImageDrawable(getResources().getDrawable(R.drawable.ic_network_offline));
        }

        String subTitle = item.getSubTitle();
        textViewDeviceSubTitle.setText(subTitle);
    }
}
