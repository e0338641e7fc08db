package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.ForgottenPasswordActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.RegisterUserActivity;
import com.bradafen.iot.standin.CloudData;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8 and J9: registering a new account and resetting a forgotten password, each followed by a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterJobsTest {
    private AppHarness h;
    private MainActivity main;

    @Before
    public void openLoginPage() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
        AppHarness.openLoginPage(main);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j8_registerThenLogIn() {
        AppHarness.tap(main.findViewById(R.id.textViewPhoneLoginMode));
        AppHarness.tap(main.findViewById(R.id.textViewPhoneRegister));
        RegisterUserActivity register = h.next(main, RegisterUserActivity.class);
        h.allowPermissions(register);
        String phone = "13800138000";
        AppHarness.type(register.findViewById(R.id.editTextPhone), phone);
        getCode(register, phone, 1);

        // Registering stays locked until the clauses are agreed to.
        View button = register.findViewById(R.id.buttonRegister);
        assertFalse(button.isEnabled());
        AppHarness.tap(register.findViewById(R.id.checkBoxAgree));
        assertTrue(button.isEnabled());
        // A password must start with a letter.
        AppHarness.type(password(register, R.id.editTextUserPassword), "123456");
        AppHarness.tap(button);
        assertEquals(register.getString(R.string.message_text_password_format_error), ShadowToast.getTextOfLatestToast());

        AppHarness.type(password(register, R.id.editTextUserPassword), "new123");
        AppHarness.tap(button);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast(register.getString(R.string.message_text_register_user_ok)), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(register.isFinishing());

        AppHarness.tap(main.findViewById(R.id.textViewUserLoginMode));
        logIn(phone, "new123", "user8000");
    }

    @Test
    public void j9_resetForgottenPasswordThenLogIn() {
        AppHarness.tap(main.findViewById(R.id.textViewForgottenPassword));
        ForgottenPasswordActivity forgotten = h.next(main, ForgottenPasswordActivity.class);
        AppHarness.type(forgotten.findViewById(R.id.editTextPhone), CloudData.SEED_PHONE);
        getCode(forgotten, CloudData.SEED_PHONE, 2);

        View button = forgotten.findViewById(R.id.buttonChange);
        AppHarness.type(password(forgotten, R.id.editTextUserPassword), "reset99");
        AppHarness.type(password(forgotten, R.id.editTextUserAgreePassword), "reset98");
        AppHarness.tap(button);
        assertEquals(forgotten.getString(R.string.message_text_password_agree_fail), ShadowToast.getTextOfLatestToast());

        AppHarness.type(password(forgotten, R.id.editTextUserAgreePassword), "reset99");
        AppHarness.tap(button);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast(forgotten.getString(R.string.message_text_forgotten_password_ok)), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(forgotten.isFinishing());

        logIn(CloudData.SEED_PHONE, "reset99", CloudData.SEED_NICK_NAME);
    }

    /** Asks for an SMS code for the scene and types the one the server sent. */
    private void getCode(Activity screen, String phone, int scene) {
        AppHarness.tap(screen.findViewById(R.id.textViewGetPhoneCode));
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.message_text_api_phone_sms_ok)), 10000));
        AppHarness.type(screen.findViewById(R.id.verifyCodeViewPhone), h.cloud.verificationCode(phone, scene));
    }

    private void logIn(String userName, String password, String nickName) {
        AppHarness.type(main.findViewById(R.id.editTextUserName), userName);
        AppHarness.type(password(main, R.id.editTextPasswordUserName), password);
        AppHarness.tap(main.findViewById(R.id.buttonUserNameLogin));
        TextView nickname = main.findViewById(R.id.textViewUserNickname);
        assertTrue(AppHarness.waitFor(() -> nickName.equals(nickname.getText().toString()), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUserPage).getVisibility());
    }

    private static EditText password(Activity screen, int id) {
        return screen.findViewById(id).findViewById(R.id.editTextPassword);
    }
}
