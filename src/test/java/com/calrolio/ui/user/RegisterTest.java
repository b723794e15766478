/*
 * Exercises registration and password reset: the captcha picture, the SMS code button and its
 * 60-second countdown, the success dialogs, and what the server holds afterwards. Helpers type
 * into fields, wait for a captcha picture and read the message of the latest dialog. Before each
 * test the server is started and reset.
 */
package com.calrolio.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.RequestParams;
import com.calrolio.ui.MainActivity;

import loanserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The phone number for new accounts, kept apart from 13800138000, which the other tests log in
     * with.
     */
    private static final String NEW_PHONE = "13900139000";

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the captcha picture the screen shows and types its code; returns the picture. */
    private static BitmapDrawable typeCaptcha(final Activity a, int imageId, int editId) throws Exception {
        final ImageView image = a.findViewById(imageId);
        // Until the picture arrives, the drawable is not a BitmapDrawable, so this wait marks its
        // arrival.
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable);
        // The expected code comes from StubServer.captchaCode rather than from reading the
        // picture.
        type(a, editId, StubServer.captchaCode());
        return (BitmapDrawable) image.getDrawable();
    }

    private static AlertDialog awaitMessageDialog() throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registerWithTheCaptchaAndTheSmsCodeSignsTheNewUserIn() throws Exception {
        // Starts from the login screen so the test can also check how login reacts to register's
        // result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_reg).performClick();
        // Register is built from the exact intent that login started, so any extras login put on
        // it reach register.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        BitmapDrawable captcha = typeCaptcha(register, R.id.register_verfication_img_get, R.id.register_verfication_img_edt);
        assertEquals(40, captcha.getBitmap().getHeight());
        type(register, R.id.register_phone_edt, NEW_PHONE);
        type(register, R.id.register_password_edt, "pass99");

        final TextView getCode = register.findViewById(R.id.register_verfication_code_get);
        getCode.performClick();
        // The code button turns disabled once the send succeeds, which marks the end of the
        // request.
        Await.until(() -> !getCode.isEnabled());
        assertEquals("验证码已发送!", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_verfication_code_edt, StubServer.smsCode(NEW_PHONE));
        ((CheckBox) register.findViewById(R.id.register_agreement_checkbox)).setChecked(true);
        register.findViewById(R.id.btn_register_register).performClick();

        AlertDialog done = awaitMessageDialog();
        assertEquals("注册成功", messageOf(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, so the button's effect of finishing the screen
        // happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(NEW_PHONE, AppUpdater.getSavedPhone());
        // Asks the server directly, with the stored session, whether it now knows the new phone;
        // the whole reply serves as the failure message.
        String me = MyApplication.getApi().getUserInfo(new RequestParams().toRequestBody()).blockingFirst();
        assertTrue(me, me.contains("\"mobile\":\"" + NEW_PHONE + "\""));
        // Hands register's result back to login as a return would, so login opens main at index 3.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra(MainActivity.EXTRA_MAIN_INIT_INDEX, 0));

        // the code button counts down from 60 s, then offers a new code
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        // Halfway through the 60-second countdown, the button is still disabled.
        assertFalse(getCode.isEnabled());
        // 31 more seconds make 61 in all, past the countdown, so the button is enabled again with
        // its own label.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void aMistypedCaptchaSendsNoSmsAndATapOnThePictureDrawsANewCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        BitmapDrawable first = typeCaptcha(register, R.id.register_verfication_img_get, R.id.register_verfication_img_edt);
        String code = StubServer.captchaCode();
        // Types a code that never matches: "0000", or "1111" when the real code is "0000".
        type(register, R.id.register_verfication_img_edt, code.equals("0000") ? "1111" : "0000");
        type(register, R.id.register_phone_edt, NEW_PHONE);
        final TextView getCode = register.findViewById(R.id.register_verfication_code_get);
        getCode.performClick();

        assertEquals("图形验证码错误", messageOf(awaitMessageDialog()));
        assertTrue(getCode.isEnabled());
        // A null SMS code for the phone means none was sent.
        assertNull(StubServer.smsCode(NEW_PHONE));

        final ImageView image = register.findViewById(R.id.register_verfication_img_get);
        image.performClick();
        // Compares by reference: a new drawable object shows the tap fetched a new picture.
        Await.until(() -> image.getDrawable() != first);
        type(register, R.id.register_verfication_img_edt, StubServer.captchaCode());
        getCode.performClick();
        Await.until(() -> !getCode.isEnabled());
        // With a correct captcha, the phone now gets a 6-character SMS code.
        assertEquals(6, StubServer.smsCode(NEW_PHONE).length());
    }

    @Test
    public void resetAForgottenPasswordWithTheCaptchaAndTheSmsCode() throws Exception {
        // The saved phone should prefill the reset form; the test then replaces it with the number
        // being reset.
        AppUpdater.savePhone(NEW_PHONE);
        ActivityController<ForgetPassActivity> screen = Robolectric.buildActivity(ForgetPassActivity.class).setup();
        final ForgetPassActivity forget = screen.get();
        assertEquals(NEW_PHONE, ((EditText) forget.findViewById(R.id.forget_phone_edt)).getText().toString());
        type(forget, R.id.forget_phone_edt, "13800138000");
        typeCaptcha(forget, R.id.forget_verfication_img_get, R.id.forget_verfication_img_edt);

        final TextView getCode = forget.findViewById(R.id.forget_verfication_code_get);
        getCode.performClick();
        Await.until(() -> !getCode.isEnabled());
        // the user leaves to read the SMS and comes back: the typed phone and captcha still hold
        screen.pause().stop().restart().start().resume();
        // The SMS code is looked up for the number typed over the prefill, not for the saved
        // phone.
        type(forget, R.id.forget_verfication_code_edt, StubServer.smsCode("13800138000"));
        type(forget, R.id.forget_password_edt, "new-secret");
        forget.findViewById(R.id.btn_forget_confirm).performClick();

        AlertDialog done = awaitMessageDialog();
        assertEquals("密码重置成功,请使用新密码登录", messageOf(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
        // Logs in through the API with the new password; respCode "00" in the reply counts as
        // success.
        String login = MyApplication.getApi().login(new RequestParams()
                .put("mobile", "13800138000").put("password", "new-secret").toRequestBody()).blockingFirst();
        assertTrue(login, login.contains("\"respCode\":\"00\""));
    }
}
