/*
 * Lets the signed-in user replace their profile logo with a camera shot or a gallery image, then
 * pick and upload a square part of it. The chosen picture is decoded and scaled to the window
 * width. A 256-pixel frame is dragged over it by touch, and the Ok button crops that area, shrinks
 * it to 64 by 64 and sends the JPEG bytes through the view model. The request result comes back
 * through OnRequestData and the handler; success writes the bytes over the stored logo file and
 * finishes with result 0, while leaving by back or menu cancel finishes with result 1.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.app.viewModel.UserLogoModel;
import com.bradafen.iot.app.viewModel.UserLogoModelImpl;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.beldelix.DateTime;

public class UserLogoActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener, View.OnTouchListener {
    private ImageView imageViewMenu;
    private ImageView imageViewButtonMenuCancel;
    private ImageView imageViewButtonCancel;
    private ImageView imageViewButtonOk;

    private RelativeLayout layoutMenu;
    private RelativeLayout layoutSave;
    private RelativeLayout layoutUserLogo;
    private ImageView imageViewUserLogo;

    private NPath nPath;
    private UserLogoModel viewModel;
    /**
     * Taken from the application view data in initView; its user id names both the stored logo
     * file and the logo path set after a successful upload.
     */
    private UserInformationResponseBodyV10 userInfo;

    /**
     * Full path of the picture to load: the camera output file set before launching the camera, or
     * the path resolved from the album pick.
     */
    private String photoFileName;

    /**
     * drawBitmap is the window-width copy shown on screen and cropped on save; dstBitmap is the 64
     * by 64 result that gets compressed.
     */
    private Bitmap srcBitmap;
    private Bitmap drawBitmap;
    private Bitmap dstBitmap;

    /**
     * JPEG bytes of the cropped logo, set in onButtonSave and written to the logo file by
     * saveAndFinish once the upload succeeds.
     */
    private byte[] imageData;
    /**
     * Raw screen position of the last touch event, updated after each move so every move applies
     * only the distance since the previous event.
     */
    private int sx, sy;
    private boolean isMove;

    private int windowWidth, windowHeight;
    /**
     * Screen bounds of the displayed bitmap, cached by getImageRect and reset to null whenever a
     * new picture is shown.
     */
    private Rect imageRect;

    final String tempFileName = "tmp_user_logo.jpg";
    /**
     * CropWidth times 4 equals frameWidth, so the crop in onButtonSave takes exactly the frame
     * area before scaling it to a quarter.
     */
    final int frameWidth = 256;
    final int frameHeight = 256;
    final int CropWidth = 64;
    final int CropHeight = 64;

    /**
     * Kept in a field so the Runnable posted in OnRequestData can read the code after the method
     * returns.
     */
    private int responseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_logo);

        layoutMenu = findViewById(R.id.layoutMenu);
        layoutSave = findViewById(R.id.layoutSave);
        imageViewUserLogo = findViewById(R.id.imageViewUserLogo);

        layoutUserLogo = findViewById(R.id.layoutUserLogo);

        imageViewMenu = findViewById(R.id.imageViewMenu);
        imageViewButtonMenuCancel = findViewById(R.id.imageViewButtonMenuCancel);
        imageViewButtonCancel = findViewById(R.id.imageViewButtonCancel);
        imageViewButtonOk = findViewById(R.id.imageViewButtonOk);

        imageViewMenu.setOnClickListener(this);
        imageViewButtonMenuCancel.setOnClickListener(this);
        imageViewButtonCancel.setOnClickListener(this);
        imageViewButtonOk.setOnClickListener(this);

        SpinKitView spinKitView = findViewById(R.id.spin_kit);
        loading=new NLoading(spinKitView);
        loading.close();

        nPath = new NPath(this);
        // The model reports back through this activity's three listener interfaces and gets the
        // shared NPath through registerObject.
        viewModel = new UserLogoModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath,nPath);

        // Drags on the frame layout move the crop frame; see onTouch.
        layoutUserLogo.setOnTouchListener(this);

        permissions=new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA
        };
        getPermissions(permissions,true);

        // initView may call back() and finish the activity when no user info is loaded.
        initView();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Messages come from OnRequestData: success stores the logo and closes the screen, fail
        // only hides the spinner and leaves the user on the save bar to retry.
        NMessageDefine nMessageDefine = NMessageDefine.valueOf(msg.what);

        switch (nMessageDefine){
            case success:
                loading.close();
                saveAndFinish();
                break;
            case fail:
                loading.close();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.imageViewMenu :
                onButtonMenu();
                break;
            case R.id.imageViewButtonMenuCancel :
                back();
                break;
            case R.id.imageViewButtonCancel :
                onButtonCancel();
                break;
            case R.id.imageViewButtonOk :
                onButtonSave();
                break;
        }
    }

    @Override
    public void OnChangeFragmentData(int fragmentId, int tabId, int type, Object data, boolean updateSummary) {

    }

    @Override
    public void OnDownloadFileFinish(int downloadType, Object userData, Object downloadData) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing Back through back() makes a hardware Back return the same result code 1 as the
        // menu cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera launch, which wrote straight to photoFileName; request code
        // 2 is the album pick, whose content Uri is resolved to a file path through the MediaStore
        // DATA column.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onCameraFinish();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri imageFileUri = data.getData();

            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor imageCursor = getContentResolver().query(imageFileUri, filePathColumn, null,  null, null);
            imageCursor.moveToFirst();
            int fileColumnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
            photoFileName = imageCursor.getString(fileColumnIndex);
            imageCursor.close();
            onAlbumFinish();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every event keeps this listener receiving the MOVE and UP events that
        // follow a DOWN.
        if (view.getId() != R.id.layoutUserLogo) return true;

        int ex, ey;
        int mLeft, mTop, mRight, mBottom;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging only starts when a bitmap is shown, since the vertical bounds need
                // imageRect.
                isMove = getImageRect();
                if (isMove) {
                    sx = (int) event.getRawX();
                    sy = (int) event.getRawY();
                    layoutUserLogo.setBackground(getDrawable(R.drawable.user_image_logo_background_activate));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    ex = (int) event.getRawX();
                    ey = (int) event.getRawY();
                    int dx = ex - sx;
                    int dy = ey - sy;
                    // layout() places the view directly, so the frame follows the finger without
                    // waiting for a layout pass.
                    mLeft = layoutUserLogo.getLeft() + dx;
                    mRight = layoutUserLogo.getRight();
                    mTop = layoutUserLogo.getTop() + dy;
                    mBottom = layoutUserLogo.getBottom();

                    // keep the frame inside the window horizontally and inside the image vertically
                    mLeft = Math.max(0, mLeft);
                    // For example, with windowWidth 1080 and frameWidth 256, mLeft is held between
                    // 0 and 824; vertically, an image spanning 240 to 1680 holds mTop between 240
                    // and 1424.
                    mLeft = Math.min(windowWidth - frameWidth, mLeft);

                    mTop = Math.max(imageRect.top, mTop);
                    mTop = Math.min(imageRect.bottom - frameHeight, mTop);

                    layoutUserLogo.layout(mLeft, mTop, mLeft + frameWidth, mTop + frameHeight);
                    sx = (int) event.getRawX();
                    sy = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    // On release the position set by layout() is turned into margins, so a later
                    // layout pass keeps the frame where it was dropped.
                    int top = layoutUserLogo.getTop();
                    int left = layoutUserLogo.getLeft();

                    layoutUserLogo.setBackground(getDrawable(R.drawable.user_image_logo_background));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
                    params.setMargins(left, top, 0, 0);
                    layoutUserLogo.setLayoutParams(params);
                }
                break;
        }
        return true;
    }

    @Override
    public void OnRequestData(int methodId, Object methodDefine, int code, String message) {
        if (code != 0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", code, message);
        }
        // Only userChangeLogo results are turned into handler messages; for other method ids the
        // code is logged and stored but nothing else happens.
        responseCode = code;
        Message msg = null;
        if (methodId == NDataService.MethodId.userChangeLogo.value()) {
            if (code == 0) {
                msg = new Message();
                msg.what = NMessageDefine.success.value();
            } else {
                // On failure the response message is shown through a posted Runnable and the fail
                // message then hides the spinner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.userChangeLogo, responseCode);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.fail.value();
            }
        }

        if (msg != null) {
            handler.sendMessage(msg);
        }
    }

    private void back() {
        // Result code 1 tells the caller the logo was not changed; saveAndFinish returns 0.
        setResult(1, new Intent());
        finish();
    }

    private void saveAndFinish() {
        // This is the same path initView loads the logo from, so reopening the screen shows the
        // uploaded image.
        String fileName = nPath.getFileName(userInfo.getUserId(), NBasePath.DirectoryType.DataRoot);
        File file = new File(fileName);
        FileOutputStream fos = null;
        try {
            // The old file is deleted first so the new bytes replace it completely.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            fos.write(imageData);

            // The logo is recorded as a slash followed by the user id, and the updated user info
            // is put back into the shared view data before the activity closes.
            userInfo.setLogo(String.format("/%s", userInfo.getUserId()));
            NApplication.getInstance().getViewData().setUserInfo(userInfo);

            setResult(0, new Intent());
            finish();
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Starts in menu mode with the stored logo, if any, shown and the frame centred on the screen.
     */
    private void initView() {
        imageRect = null;
        userInfo = NApplication.getInstance().getViewData().getUserInfo();
        if (userInfo == null) {
            back();
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

        String logoFileName = nPath.getFileName(userInfo.getUserId(), NBasePath.DirectoryType.DataRoot);
        showUserLogo(logoFileName);

        // Centres the frame: with windowWidth 1080, left is 540 minus 128, which is 412.
        int left = (windowWidth / 2) - (frameWidth / 2);
        int top = (windowHeight / 2) - (frameHeight / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
        params.setMargins(left, top, 0, 0);
        layoutUserLogo.setLayoutParams(params);

        layoutMenu.setVisibility(View.VISIBLE);
        layoutSave.setVisibility(View.GONE);
    }

    /**
     * Returns true when a cached rect exists or a new one can be built from drawBitmap, and false
     * when no picture is shown. The rect places the bitmap centred in the window: a 1080 by 1440
     * bitmap in a 1920-pixel-high window gets top 960 - 720 = 240 and bottom 1680.
     */
    private boolean getImageRect() {
        if (imageRect != null) {
            return true;
        }
        if (drawBitmap == null) return false;

        int imageWidth = drawBitmap.getWidth();
        int imageHeight = drawBitmap.getHeight();
        int left = (windowWidth / 2) - (imageWidth / 2);
        int top = (windowHeight / 2) - (imageHeight / 2);
        int right = left + imageWidth;
        int bottom = top + imageHeight;

        imageRect = new Rect(left, top, right, bottom);
        return imageRect != null;
    }

    private void onButtonSave() {
        // The spinner is shown while an upload is running, so this blocks a second submit.
        if (loading.isShow()) return;

        if (getImageRect() == false) {
            toast.showLong(getString(R.string.message_text_save_user_logo_fail));
            return;
        }
        // The bitmap is scaled to the window width, so its left edge sits at x 0 and the frame's
        // left works as the bitmap x; y is measured from the image top.
        int cx = layoutUserLogo.getLeft();
        int cy = layoutUserLogo.getTop() - imageRect.top;
        drawBitmap = ((BitmapDrawable) imageViewUserLogo.getDrawable()).getBitmap();
        log.debug("onButtonSave->cx=%d,cy=%d,top=%d,imageRect.top=%d",cx, cy, layoutUserLogo.getTop(), imageRect.top);

        String tempFile = nPath.getFileName(tempFileName, NBasePath.DirectoryType.DataRoot);
        File file = new File(tempFile);
        FileOutputStream fos = null;
        try {
            // crop the frame area and scale it down to the logo size
            Bitmap drawBmp = Bitmap.createBitmap(drawBitmap, cx, cy, CropWidth * 4, CropHeight * 4);
            Matrix matrix = new Matrix();
            // Scale factor 64 / 256 = 0.25 turns the 256 by 256 crop into the 64 by 64 logo.
            matrix.postScale(CropWidth / (float) frameWidth, CropHeight / (float) frameHeight);

            dstBitmap = Bitmap.createBitmap(drawBmp, 0, 0, CropWidth * 4, CropHeight * 4, matrix, true);

            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // JPEG at quality 90 goes to a temp file, which is then read back so the exact bytes
            // uploaded are the ones later stored by saveAndFinish.
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            fos = null;

            imageData = nPath.readFile(tempFile);
            // A return of 1 is reported as a thread-lock message and no spinner is shown; any
            // other value shows the spinner and waits for OnRequestData.
            int code = viewModel.userChangeLogo(imageData);
            if (code == 1) {
                toast.showLong(getString(R.string.message_text_thread_lock));
            } else {
                loading.show();
            }
        } catch (Exception e) {
            log.error(e);
            toast.showLong(getString(R.string.message_text_save_user_logo_fail));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Drops back to menu mode but keeps the newly loaded picture on screen.
     */
    private void onButtonCancel() {
        layoutMenu.setVisibility(View.VISIBLE);
        layoutSave.setVisibility(View.GONE);
    }

    private void onButtonMenu() {
        NPopupMenu.showPopupMenu(this, imageViewMenu, R.menu.menu_user_logo, new Point(), new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
                    case R.id.menuCamera:
                        // Any nonzero result from the permission check stops the camera launch
                        // with a message.
                        int ret=getPermissions(permissions,false);
                        if(ret!=0){
                            toast.showLong(getString(R.string.message_text_get_permission_fail));
                            return false;
                        }

                        // The camera writes its photo to a timestamped file in the Cache
                        // directory; photoFileName keeps that path so onActivityResult can load
                        // it.
                        photoFileName = generateFileName();
                        photoFileName = nPath.getFileName(photoFileName, NBasePath.DirectoryType.Cache);
                        File outFile = new File(photoFileName);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = NPath.getUriFromFile(UserLogoActivity.this, outFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.menuAlbum:
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, 2);
                        break;
                }
                return false;
            }
        }, null);
    }

    /**
     * Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg from the local time, so shots taken within
     * the same second share a name.
     */
    private String generateFileName() {
        Date date = DateTime.getLocalTime();
        String result = String.format("IMG_%s.jpg", DateTime.toString(new SimpleDateFormat("yyyyMMdd_HHmmss"), date));
        return result;
    }

    /**
     * Decodes the file and scales it so its width matches the window width: a 3000 by 4000 photo
     * on a 1080-wide window uses scale 0.36 and becomes 1080 by 1440. A missing file or a decode
     * error leaves drawBitmap unchanged.
     */
    private void showUserLogo(String fileName) {
        FileInputStream fis = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                fis = new FileInputStream(fileName);

                srcBitmap = BitmapFactory.decodeStream(fis);

                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();

                float scale = windowWidth / (float)width;

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale * height / (float) height);

                drawBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);

                imageViewUserLogo.setImageBitmap(drawBitmap);
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    log.error(e1);
                }
            }
        }

        // The cached rect is rebuilt so drag bounds and save offsets follow the newly shown
        // picture.
        imageRect = null;
        getImageRect();
    }

    private void onCameraFinish() {
        // If showUserLogo kept the old bitmap, nothing new was loaded and the screen stays in menu
        // mode; otherwise the save and cancel bar is shown.
        Bitmap previous = drawBitmap;
        showUserLogo(photoFileName);
        if (drawBitmap == previous) return;
        layoutMenu.setVisibility(View.GONE);
        layoutSave.setVisibility(View.VISIBLE);
    }

    private void onAlbumFinish() {
        // Uses the same bitmap-identity check as onCameraFinish to show the save bar only when the
        // picked image was actually loaded.
        Bitmap previous = drawBitmap;
        showUserLogo(photoFileName);
        if (drawBitmap == previous) return;
        layoutMenu.setVisibility(View.GONE);
        layoutSave.setVisibility(View.VISIBLE);
    }
}
