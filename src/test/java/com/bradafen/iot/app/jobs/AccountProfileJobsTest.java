package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.UserChangePasswordActivity;
import com.bradafen.iot.app.view.UserInformationActivity;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.bradafen.iot.standin.CloudData;
import com.norlevan.android.utils.NBasePath;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
        assertTrue(AppHarness.waitFor(() -> main.getString(R.string.message_text_user_change_password_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(change.isFinishing());

        submit(change, CloudData.SEED_PASSWORD, "n3wPass");
        assertTrue(AppHarness.waitFor(() -> main.getString(R.string.message_text_user_change_password_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppHarness.waitFor(change::isFinishing, 5000));

        // log out, then the old password fails and the new one logs in
        logOut(main);
        typeLogin(main, CloudData.SEED_PASSWORD);
        assertTrue(AppHarness.waitFor(() -> main.getString(R.string.message_text_login_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        logIn(main, "n3wPass");
    }

    @Test
    public void changePasswordWhenServerEndedSessionClosesScreen() {
        MainActivity main = h.launch();
        logIn(main, CloudData.SEED_PASSWORD);
        AppHarness.tap(main.findViewById(R.id.layoutButtonUserPasswordChange));
        UserChangePasswordActivity change = h.next(main, UserChangePasswordActivity.class);
        h.cloud.expireSessions();
        submit(change, CloudData.SEED_PASSWORD, "n3wPass");
        assertTrue(AppHarness.waitFor(change::isFinishing, 10000));
        assertEquals(main.getString(R.string.message_text_user_session_expire), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileShowsOnMyTabAndOnServer() throws Exception {
        MainActivity main = h.launch();
        logIn(main, CloudData.SEED_PASSWORD);
        AppHarness.tap(main.findViewById(R.id.textViewUserNickname));
        UserInformationActivity info = h.next(main, UserInformationActivity.class);
        EditText nickName = info.findViewById(R.id.editTextNickName);
        assertEquals(CloudData.SEED_NICK_NAME, nickName.getText().toString());

        // the nickname is required
        AppHarness.type(nickName, "");
        AppHarness.tap(info.findViewById(R.id.imageViewButtonOk));
        assertEquals(info.getString(R.string.message_text_user_nick_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        AppHarness.type(nickName, "fibre fan");
        AppHarness.type(info.findViewById(R.id.editTextName), "Ada Fibre");
        AppHarness.tap(info.findViewById(R.id.radioGroupSex1));
        AppHarness.tap(info.findViewById(R.id.textViewBirthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, Calendar.MARCH, 5);
        AppHarness.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHarness.idle();
        // Opening the picker again and cancelling it keeps the picked date.
        AppHarness.tap(info.findViewById(R.id.textViewBirthday));
        AppHarness.tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHarness.idle();
        AppHarness.type(info.findViewById(R.id.editTextEmail), "ada@example.org");
        AppHarness.type(info.findViewById(R.id.editTextAddress), "7 Splice Lane");
        AppHarness.tap(info.findViewById(R.id.imageViewButtonOk));
        assertTrue(AppHarness.waitFor(info::isFinishing, 10000));
        assertEquals(0, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppHarness.idle();
        assertEquals("fibre fan", ((TextView) main.findViewById(R.id.textViewUserNickname)).getText().toString());

        NViewData viewData = NApplication.getInstance().getViewData();
        NDataService service = viewData.createDataService();
        UserInformationResponseBodyV10 saved = service.getObject(service.getUserInformation(viewData.getSessionId()),
                UserInformationResponseBodyV10.class);
        assertEquals("fibre fan", saved.getNickName());
        assertEquals("Ada Fibre", saved.getName());
        assertEquals(2, saved.getSex());
        assertEquals("ada@example.org", saved.getEmail());
        assertEquals("7 Splice Lane", saved.getAddress());
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(saved.getBirthday());
        assertEquals(1985, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(5, birthday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void logOutAfterConfirmClearsSession() throws Exception {
        MainActivity main = h.launch();
        logIn(main, CloudData.SEED_PASSWORD);
        NViewData viewData = NApplication.getInstance().getViewData();
        String session = viewData.getSessionId();
        File saved = new File(viewData.getnPath().getFileName("fiberIotAppData", NBasePath.DirectoryType.Config));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(session));

        // "No" keeps the user logged in
        AppHarness.tap(main.findViewById(R.id.layoutButtonLogout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.message_text_quest_logout)));
        AppHarness.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHarness.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUserPage).getVisibility());
        assertFalse(viewData.isSessionExpireTime());

        logOut(main);
        assertEquals(main.getString(R.string.message_text_user_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
        assertEquals("", viewData.getSessionId());
        assertNull(viewData.getUserInfo());
        // the saved session is gone too, and the nickname asks for login
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains(session));
        AppHarness.tap(main.findViewById(R.id.imageViewLoginBack));
        AppHarness.tap(main.findViewById(R.id.textViewUserNickname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    // region helpers

    private static void submit(UserChangePasswordActivity change, String old, String fresh) {
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordOld)).setText(old);
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordNew)).setText(fresh);
        ((NPasswordEditText) change.findViewById(R.id.editTextPasswordAgree)).setText(fresh);
        AppHarness.tap(change.findViewById(R.id.buttonSubmit));
    }

    /** My tab, then the login page (opened by a tap on the nickname), then a user name + password login. */
    static void logIn(MainActivity main, String password) {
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
        AppHarness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        AppHarness.idle();
    }

    // endregion
}
