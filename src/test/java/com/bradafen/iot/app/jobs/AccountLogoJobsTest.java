package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.UserLogoActivity;
import com.bradafen.iot.standin.CloudData;
import com.norlevan.android.utils.NBasePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J12: the signed-in user picks a picture in the gallery, crops it and saves it as the avatar.
 * Real pixels are needed to decode, crop and compress the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLogoJobsTest {
    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = AppHarness.start(true);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void pickCropAndUploadNewLogo() throws Exception {
        MainActivity main = h.launch();
        AccountProfileJobsTest.logIn(main, CloudData.SEED_PASSWORD);
        AppHarness.tap(main.findViewById(R.id.imageViewUserLogo));
        UserLogoActivity logo = h.next(main, UserLogoActivity.class);
        h.allowPermissions(logo);

        // a panorama is too low for the square crop frame: the app says it can't save it
        pickFromGallery(logo, picture("panorama.png", 640, 160, Color.RED));
        AppHarness.tap(logo.findViewById(R.id.imageViewButtonOk));
        assertEquals(logo.getString(R.string.message_text_save_user_logo_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(logo.isFinishing());

        AppHarness.tap(logo.findViewById(R.id.imageViewButtonCancel));
        // a 3x3 grid with blue in the middle; the finger drags the frame up and right
        pickFromGallery(logo, picture("grid.png", 540, 540, Color.RED, Color.GREEN, Color.YELLOW,
                Color.MAGENTA, Color.BLUE, Color.CYAN, Color.BLACK, Color.WHITE, Color.GRAY));
        View frame = logo.findViewById(R.id.layoutUserLogo);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        touch(logo, MotionEvent.ACTION_DOWN, at[0] + 128, at[1] + 128);
        touch(logo, MotionEvent.ACTION_MOVE, at[0] + 152, at[1] + 104);
        touch(logo, MotionEvent.ACTION_UP, at[0] + 152, at[1] + 104);
        frame.getLocationInWindow(at);
        View window = logo.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        AppHarness.tap(logo.findViewById(R.id.imageViewButtonOk));
        assertTrue(AppHarness.waitFor(logo::isFinishing, 10000));
        assertEquals(0, shadowOf(logo).getResultCode());

        // the server holds the uploaded logo, the same bytes the app keeps as the user's logo file
        NViewData viewData = NApplication.getInstance().getViewData();
        String userId = viewData.getUserInfo().getUserId();
        File kept = new File(viewData.getnPath().getFileName(userId, NBasePath.DirectoryType.DataRoot));
        byte[] uploaded = download(h.cloud.rootUrl() + "/logo/" + userId + "-1.png");
        assertArrayEquals(uploaded, Files.readAllBytes(kept.toPath()));
        // and it is what the frame showed on screen, a quarter the size
        Bitmap saved = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        long diff = 0;
        for (int i = 0; i < 64 * 64; i++) {
            int a = saved.getPixel(i % 64, i / 64);
            int b = screen.getPixel(at[0] + 4 * (i % 64) + 2, at[1] + 4 * (i / 64) + 2);
            diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                    + Math.abs(Color.blue(a) - Color.blue(b));
        }
        assertTrue("mean difference " + diff / (64 * 64 * 3), diff / (64 * 64 * 3) < 16);

        // back on the My tab the new (blue) logo shows
        shadowOf(main).receiveResult(logo.getIntent(), shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());
        ImageView shown = main.findViewById(R.id.imageViewUserLogo);
        assertTrue(AppHarness.waitFor(() -> isBlue(shown.getDrawable()), 10000));
    }

    /** Menu, Album, and the gallery hands back the picture. */
    private static void pickFromGallery(UserLogoActivity logo, File picture) {
        AppHarness.tap(logo.findViewById(R.id.imageViewMenu));
        PopupWindow popup = shadowOf(logo.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        AppHarness.tapRow(menu, 1);
        AppHarness.idle();
        Intent pick = shadowOf(logo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Gallery.file = picture;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Gallery.class).create(info);
        shadowOf(logo).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        AppHarness.idle();
        assertEquals(View.VISIBLE, logo.findViewById(R.id.layoutSave).getVisibility());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** A finger on the screen at (x, y) of the window. */
    private static void touch(Activity activity, int action, int x, int y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppHarness.idle();
    }

    /** A picture of n x n cells, colours row by row. */
    private static File picture(String name, int width, int height, int... colours) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int n = (int) Math.sqrt(colours.length);
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            int x = i % n * width / n, y = i / n * height / n;
            canvas.drawRect(x, y, x + width / n, y + height / n, paint);
        }
        File file = new File(NApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean isBlue(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The gallery's side of a pick: the media store row of the picked picture. */
    public static class Gallery extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
