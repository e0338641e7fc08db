/*
 * Inflates one row of a device file list, and setValue fills its icon, name, size and date from a
 * DeviceFileListItem. A touch on the name view goes to onTouch, which posts a delayed task on the
 * view's handler with this view as its token. If the press is still held when that task runs, the
 * registered long-press listener receives this view. The index field lets the owner tag the row
 * with its position so the listener can read it back.
 */
package com.bradafen.iot.app.view.control;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.adapter.DeviceFileListItem;
import com.norlevan.android.utils.NLogback;

import nl.beldelix.DateTime;
import nl.beldelix.Tools;

public class NDeviceFileItem extends LinearLayout implements View.OnTouchListener {
    protected NLogback log = new NLogback(NDeviceFileItem.class);

    protected LinearLayout layoutListItem;
    protected ImageView imageViewFileIcon;
    protected TextView textViewFileName;
    protected TextView textViewFileSize;
    protected TextView textViewFileDate;
    /**
     * Row position set by the owner through setIndex; the constructor sets it to -1 and it keeps
     * that value until then.
     */
    protected int index;
    protected NDeviceFileItemLongPressListener deviceFileItemLongPressListener;
    /**
     * True from a DOWN until the next UP or CANCEL. While it is true, a further DOWN posts no
     * second task, and the posted task calls the listener only if it is still true.
     */
    protected boolean isShowMenu;

    public NDeviceFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.device_file_item, this, true);

        //layoutListItem
        layoutListItem = (LinearLayout) findViewById(R.id.layoutListItem);

        imageViewFileIcon = (ImageView) findViewById(R.id.imageViewFileIcon);
        textViewFileName = (TextView) findViewById(R.id.textViewFileName);
        textViewFileSize = (TextView) findViewById(R.id.textViewFileSize);
        textViewFileDate = (TextView) findViewById(R.id.textViewFileDate);

        //holding a touch on the file name shows the menu
        textViewFileName.setOnTouchListener(this);

        index = -1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Passes the event to this layout's own touch handling first; because onTouch returns
        // true, the name view's own onTouchEvent never receives it.
        super.onTouchEvent(motionEvent);

        // DOWN starts a 500 ms timer and UP or CANCEL clears the flag. If the finger lifts first,
        // the timer is removed and does nothing.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isShowMenu) {
                isShowMenu = true;
                Handler handler = getHandler();
                // The view itself is the token, so removeCallbacksAndMessages(this) below drops
                // only this row's pending task. Example: a DOWN at time t and an UP at t+300
                // removes the task, while holding past t+500 calls the listener once.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowMenu) {
                            log.debug("menu is show,return");
                        } else {
                            log.debug("show menu");
                            if (deviceFileItemLongPressListener != null) {
                                deviceFileItemLongPressListener.onDeviceFileItemLongPress(NDeviceFileItem.this);
                            }
                        }
                    }
                }, NDeviceFileItem.this, SystemClock.uptimeMillis() + 500);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isShowMenu) {
                isShowMenu = false;
                getHandler().removeCallbacksAndMessages(NDeviceFileItem.this);
                log.debug("cancel show menu");
            }
        }

        // Consuming every action, DOWN included, keeps the later UP or CANCEL of the same gesture
        // arriving here, and the reset above depends on that.
        return true;
    }


    public void setDeviceFileItemLongPressListener(NDeviceFileItemLongPressListener listener) {
        deviceFileItemLongPressListener = listener;
    }

    public void setValue(DeviceFileListItem item) {
        // Types 1 to 4 each pick their own icon; any other value, 127 included, shows the generic
        // file icon.
        switch (item.getFileType()) {
            case 1:
                imageViewFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_folder));
                break;
            case 2:
                imageViewFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_sor_file));
                break;
            case 3:
                imageViewFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_image));
                break;
            case 4:
                imageViewFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_project));
                break;
            default:
                imageViewFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_file));
                break;
        }
        textViewFileName.setText(item.getName());

        String fileSize = "";
        // Types 1 and 127 leave the size blank. Other sizes show as bytes under 1024, KB under
        // 1048576 and MB above that: 500 shows 500B, while 2048 and 5000000 fall into the KB and
        // MB branches with two decimals.
        if ((item.getFileType() != 1) && (item.getFileType() != 127)) {
            if (item.getSize() < 1024) {
                fileSize = String.format("%dB", item.getSize());
            } else if (item.getSize() < 1024 * 1024) {
                fileSize = String.format("%.2fKB", Tools.toKb(item.getSize()));
            } else {
                fileSize = String.format("%.2fMB", Tools.toMb(item.getSize()));
            }
        }
        textViewFileSize.setText(fileSize);

        String fileDate = "";
        if (item.getFileType() != 127) {
            // Type 127 leaves the date blank, and a missing modify time shows "--" instead of a
            // formatted date.
            fileDate = (item.getLastModifyTime() == null) ? "--" : DateTime.toString(null, item.getLastModifyTime());
        }
        textViewFileDate.setText(fileDate);
    }

    /*
     * getter && setter
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Receives the pressed row as sender, so the handler can cast it back to this class and read
     * getIndex.
     */
    public interface NDeviceFileItemLongPressListener {

        public void onDeviceFileItemLongPress(Object sender);
    }
}
