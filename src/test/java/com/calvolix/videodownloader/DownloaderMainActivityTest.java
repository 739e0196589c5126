/*
 * Robolectric tests of the launcher and its password gate. The main activity starts LoginActivity
 * for a result; the login screen first sets a password stored through Settings and later checks
 * input against it. The main activity finishes only when login is cancelled. The settings test
 * shows that rows of the main list write the same values DownloadPrefrence reads back.
 */
package com.calvolix.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolix.downloaderlib.utils.DownloadPrefrence;
import com.calvolix.videodownloader.utils.Settings;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher: the password gate, then the download settings. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderMainActivityTest {

    /**
     * Fills both fields and presses the single button, which sets or checks the password. The
     * activity is returned so callers can read the field errors.
     */
    static LoginActivity submit(LoginActivity login, String password, String confirmation) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.confirm_password)).setText(confirmation);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    static CharSequence error(LoginActivity login, int field) {
        return ((EditText) login.findViewById(field)).getError();
    }

    @Test
    public void firstRunSetsThePasswordThenLaterRunsLogIn() {
        // Creating the main activity starts LoginActivity for a result; the recorded intent is
        // reused later to hand results back.
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity setPassword = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no password stored, the button reads SET PASSWORD and the confirmation field is
        // checked.
        assertEquals("SET PASSWORD", ((Button) setPassword.findViewById(R.id.email_sign_in_button)).getText().toString());
        // Both rejected submits, the empty one and the mismatch, leave nothing stored.
        assertEquals("Password cannot be empty", error(submit(setPassword, "", ""), R.id.password));
        assertEquals("Password does not match", error(submit(setPassword, "secret", "other"), R.id.confirm_password));
        assertNull(Settings.getLoginPassword());
        // A matching pair stores the password, finishes with RESULT_OK and sets LOGIN_PASSWORD_SET
        // in the result.
        submit(setPassword, "secret", "secret");
        assertTrue(setPassword.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        assertTrue(shadowOf(setPassword).getResultIntent().getBooleanExtra("LOGIN_PASSWORD_SET", false));
        assertEquals("secret", Settings.getLoginPassword());

        // Once a password is stored, a new LoginActivity asks for it and does not check the
        // confirmation, so an empty one passes.
        LoginActivity logIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Enter Password", ((TextView) logIn.findViewById(R.id.label)).getText().toString());
        // A wrong password sets an error and keeps the screen open.
        assertEquals("Please enter correct password", error(submit(logIn, "wrong", ""), R.id.password));
        assertFalse(logIn.isFinishing());
        submit(logIn, "secret", "");
        assertEquals(Activity.RESULT_OK, shadowOf(logIn).getResultCode());
        assertTrue(shadowOf(logIn).getResultIntent().getBooleanExtra("LOGIN_SUCESSFULL", false));

        // RESULT_OK keeps the main screen open; RESULT_CANCELED with no data finishes it.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(logIn).getResultIntent());
        assertFalse(main.isFinishing());
        DownloaderMainActivity refused = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        shadowOf(refused).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void settingsOnTheScreenAreWhatDownloadPrefrenceReads() {
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        // The login intent started on create is taken off first, so the next started-for-result is
        // the picker.
        shadowOf(main).getNextStartedActivityForResult();
        // Auto-resume starts on, and clicking row 2 turns it off.
        assertTrue(DownloadPrefrence.isAutoResumeDownload());
        main.getListView().performItemClick(null, 2, 0);
        assertFalse(DownloadPrefrence.isAutoResumeDownload());

        // Row 0 opens FilePickerActivity, started at the current download location.
        main.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(DownloadPrefrence.getDownloadLocation(), picker.intent.getStringExtra("nononsense.intent.START_PATH"));
        // The picker returns a content Uri, and the path after /root, /storage/sdcard1/Movies,
        // becomes the new download location.
        Uri folder = Uri.parse("content://com.calvolix.videodownloader.provider/root/storage/sdcard1/Movies");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals("/storage/sdcard1/Movies", DownloadPrefrence.getDownloadLocation());
    }
}
