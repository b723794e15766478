package com.calrolio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.ui.user.UserSession;

import loanserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: the seeded user, the app's message dialogs, the screen started next. */
public final class Screens {
    public static final String MOBILE = "13800138000";

    private Screens() {
    }

    public static void signIn() {
        UserSession.saveToken(StubServer.tokenFor(MOBILE));
    }

    /** The message dialog shown last (DialogHelper's), or null while none shows. */
    public static AlertDialog dialog() {
        AlertDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                shown = (AlertDialog) d;
            }
        }
        return shown;
    }

    /** Waits for a message dialog and returns its text. */
    public static String awaitDialog() throws Exception {
        Await.until(() -> dialog() != null);
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until no loading dialog shows: the screen's request has been answered. */
    public static void awaitLoaded() throws Exception {
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Presses the dialog's right-hand (or only) button. */
    public static void confirmDialog() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The activity the screen started last, which must be of this class, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
