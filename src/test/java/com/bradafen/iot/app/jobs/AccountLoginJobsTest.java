package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.standin.CloudData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J6 and J7: logging in on the My tab with user name + password, and with phone + SMS code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLoginJobsTest {
    private AppHarness h;
    private MainActivity main;

    @Before
    public void openLoginPage() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
        // No session yet: tapping the default nickname opens the login page.
        AppHarness.openLoginPage(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j6_userNameLoginShowsNicknameAndAvatar() {
        AppHarness.type(field(R.id.editTextUserName), CloudData.SEED_NICK_NAME);
        AppHarness.type(password(R.id.editTextPasswordUserName), "wrong1");
        AppHarness.tap(main.findViewById(R.id.buttonUserNameLogin));
        assertTrue(AppHarness.waitFor(() -> password(R.id.editTextPasswordUserName).length() == 0, 10000));
        assertEquals(main.getString(R.string.message_text_login_fail), ShadowToast.getTextOfLatestToast());

        AppHarness.type(password(R.id.editTextPasswordUserName), CloudData.SEED_PASSWORD);
        AppHarness.tap(main.findViewById(R.id.buttonUserNameLogin));
        assertUserPage();
    }

    @Test
    public void j7_phoneCodeLoginShowsNickname() {
        AppHarness.tap(main.findViewById(R.id.textViewPhoneLoginMode));
        TextView getCode = main.findViewById(R.id.textViewGetPhoneCode);
        // No account has this phone: the server's refusal shows, and the countdown ends at once.
        AppHarness.type(field(R.id.editTextPhone), "13700000000");
        AppHarness.tap(getCode);
        assertFalse(getCode.isEnabled());
        assertTrue(AppHarness.waitFor(getCode::isEnabled, 5000));
        assertEquals(main.getString(R.string.message_text_api_phone_sms_fail), ShadowToast.getTextOfLatestToast());

        AppHarness.type(field(R.id.editTextPhone), CloudData.SEED_PHONE);
        AppHarness.tap(getCode);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.message_text_api_phone_sms_ok)), 10000));
        // The code was sent: the link stays off for the resend wait.
        assertFalse(AppHarness.waitFor(getCode::isEnabled, 2000));
        String code = h.cloud.verificationCode(CloudData.SEED_PHONE, 10);
        AppHarness.type(field(R.id.verifyCodeViewPhone), code);
        AppHarness.tap(main.findViewById(R.id.buttonPhoneLogin));
        assertUserPage();
    }

    private void assertUserPage() {
        TextView nickname = main.findViewById(R.id.textViewUserNickname);
        assertTrue(AppHarness.waitFor(() -> CloudData.SEED_NICK_NAME.equals(nickname.getText().toString()), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUserPage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());
        // The seed user's logo is a solid green picture; its middle survives the circle crop.
        ImageView logo = main.findViewById(R.id.imageViewUserLogo);
        assertTrue(AppHarness.waitFor(() -> centre(logo.getDrawable()) == 0xff2e7d32, 10000));
    }

    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private EditText password(int id) {
        return main.findViewById(id).findViewById(R.id.editTextPassword);
    }
}
