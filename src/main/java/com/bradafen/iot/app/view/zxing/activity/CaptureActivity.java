package com.bradafen.iot.app.view.zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norlevan.android.utils.NLogback;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner of DeviceBindActivity. The picture is taken by the camera app (an image-capture
 * intent writing to a file of this app); the QR code in it is decoded with ZXing and its text is
 * returned under "qr_scan_result". Nothing found, or the camera cancelled, gives RESULT_CANCELED.
 */
public class CaptureActivity extends AppCompatActivity {
    public static final String def_result_key = "qr_scan_result";
    private static final int def_request_capture = 11003;
    private static final String def_picture_name = "qr_scan.jpg";
    private static final int def_picture_side = 1024;

    private NLogback log = new NLogback(CaptureActivity.class);
    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureFile = new File(getCacheDir(), def_picture_name);
        // After a recreation the camera app is already open and its result is still to come.
        if (savedInstanceState != null) {
            return;
        }
        pictureFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, NPath.getUriFromFile(this, pictureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, def_request_capture);
        } catch (ActivityNotFoundException e) {
            log.error(e);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != def_request_capture) {
            return;
        }
        String text = null;
        if (resultCode == Activity.RESULT_OK) {
            // A full-size photo and its pixel array can exhaust the heap: decode it scaled down.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pictureFile.getPath(), options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / def_picture_side);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getPath(), options);
            // A camera app that ignores EXTRA_OUTPUT returns only a small picture in "data".
            if (bitmap == null && data != null && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            text = decode(bitmap);
            if (text == null) {
                Toast.makeText(this, getString(R.string.capture_message_no_qr_code), Toast.LENGTH_LONG).show();
            }
        }
        pictureFile.delete();
        if (text == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra(def_result_key, text));
        }
        finish();
    }

    /**
     * Returns the text of the QR code in the picture, or null when there is none.
     */
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            log.debug("decode->no QR code in %dx%d picture", width, height);
            return null;
        }
    }
}
