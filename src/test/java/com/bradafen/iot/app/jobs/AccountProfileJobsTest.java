package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.UserChangePasswordActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.bradafen.iot.standin.CloudData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J10-J13: the signed-in user changes the password, edits the profile and logs out, from the My tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileJobsTest {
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
    public void changePasswordThenLogInWithIt() {
        MainActivity main = h.launch();
        logIn(main, CloudData.SEED_PASSWORD);
        AppHarness.tap(main.findViewById(R.id.layoutButtonUserPasswordChange));
        UserChangePasswordActivity change = h.next(main, UserChangePasswordActivity.class);

        // a wrong old password: the server refuses and the app says so
        submit(change, "wrong1", "n3wPass");
        assertTrue(AppHarness.waitFor(() -> text(R.string.message_text_user_change_password_fail, main)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(change.isFinishing());

        submit(change, CloudData.SEED_PASSWORD, "n3wPass");
        assertTrue(AppHarness.waitFor(() -> text(R.string.message_text_user_change_password_ok, main)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        AppHarness.waitFor(change::isFinishing, 5000);
        assertTrue(change.isFinishing());

        // log out, then the old password fails and the new one logs in
        logOut(main);
        typeLogin(main, CloudData.SEED_PASSWORD);
        assertTrue(AppHarness.waitFor(() -> text(R.string.message_text_login_fail, main)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        logIn(main, "n3wPass");
    }

    // region helpers

    private static String text(int id, MainActivity main) {
        return main.getString(id);
    }

    private static void submit(UserChangePasswordActivity change, String old, String fresh) {
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordOld)).setText(old);
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordNew)).setText(fresh);
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordAgree)).setText(fresh);
        AppHarness.tap(change.findViewById(R.id.buttonSubmit));
    }

    /** My tab, then the login page (opened by a tap on the nickname), then a user name + password login. */
    private static void logIn(MainActivity main, String password) {
        typeLogin(main, password);
        TextView nickname = main.findViewById(R.id.textViewUserNickname);
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.layoutUserPage).getVisibility() == View.VISIBLE
                && CloudData.SEED_NICK_NAME.equals(nickname.getText().toString()), 10000));
    }

    private static void typeLogin(MainActivity main, String password) {
        View spinner = main.findViewById(R.id.spin_kit);
        if (main.findViewById(R.id.layoutLogin).getVisibility() != View.VISIBLE) {
            AppHarness.tap(main.findViewById(R.id.layoutMy));
            assertTrue(AppHarness.waitFor(() -> spinner.getVisibility() != View.VISIBLE, 10000));
            AppHarness.tap(main.findViewById(R.id.textViewUserNickname));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
        AppHarness.type(main.findViewById(R.id.editTextUserName), CloudData.SEED_PHONE);
        ((NPasswordEditText) main.findViewById(R.id.editTextPasswordUserName)).setText(password);
        AppHarness.tap(main.findViewById(R.id.buttonUserNameLogin));
    }

    private static void logOut(MainActivity main) {
        AppHarness.tap(main.findViewById(R.id.layoutButtonLogout));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    // endregion
}
