package com.calrolio.ui.requirementbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.ui.user.UserSession;
import com.calrolio.view.BottomOptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loanserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the requirement-book forms: open one, pick, type, save. */
final class BookForms {
    static final String PHONE = "13800138000";

    /** Fresh server data, the seeded user signed in, and the option lists downloaded as MainActivity does. */
    static void signedInWithOptions() throws Exception {
        StubServer.start();
        StubServer.reset();
        UserSession.saveToken(StubServer.tokenFor(PHONE));
        final File saved = new File(MyApplication.getInstance().getFilesDir(), "optionConfig.txt");
        if (!saved.exists()) {
            OptionConfig.refreshConfig(MyApplication.getInstance());
            Await.until(saved::exists);
        }
    }

    /** Opens a form as the book tab does (extra common_id) and waits until its saved fields are shown. */
    static <T extends Activity> T open(Class<T> form, String commonId) throws Exception {
        Intent intent = new Intent(MyApplication.getInstance(), form).putExtra(RequirementBookFragment.COMMON_ID_KEY, commonId);
        T activity = Robolectric.buildActivity(form, intent).setup().get();
        idleUntilNoLoading();
        return activity;
    }

    static void idleUntilNoLoading() throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Taps the row and picks the option at this position in the bottom sheet. */
    static void pick(FragmentActivity form, int rowId, int position) {
        form.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomOptionDialog sheet = (BottomOptionDialog) form.getSupportFragmentManager().findFragmentByTag("optionDialogFragment");
        ListView list = sheet.getView().findViewById(R.id.option_dialog_list_lv);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and confirms the wheels of the area picker at these positions. */
    static void pickArea(Activity form, int rowId, int... positions) {
        form.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        for (int i = 0; i < positions.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            int old = wheel.getValue();
            wheel.setValue(positions[i]);
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, positions[i]);
            }
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and sets the date picker to this day, then taps 确定. */
    static void pickDate(FragmentActivity form, int rowId, int year, int month, int day) {
        form.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("year_month_day"))
                .getDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root, NumberPicker.class, wheels);
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) {
            int old = wheels.get(i).getValue();
            wheels.get(i).setValue(values[i]);
            shadowOf(wheels.get(i)).getOnValueChangeListener().onValueChange(wheels.get(i), old, values[i]);
        }
        viewWithText(root, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows this text (or, with a child id, that child of the row). */
    static void tapRow(RecyclerView list, String rowText, int childId) throws Exception {
        Await.until(() -> viewWithText(list, rowText) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (viewWithText(row, rowText) != null) {
                (childId == 0 ? row : row.findViewById(childId)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    static View viewWithText(View root, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        for (TextView t : texts) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    private static <V> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static void type(Activity form, int editId, String text) {
        ((EditText) form.findViewById(editId)).setText(text);
    }

    static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps save and waits for the reply's message; returns it. */
    static String save(Activity form, int saveId) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(saveId).performClick();
        return awaitMessage(before);
    }

    /** Waits for a message dialog newer than the given one and returns its text. */
    static String awaitMessage(final Dialog before) throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the latest message dialog's button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the form, closes it from the success message as a user does, and checks that it is gone. */
    static void saveAndClose(Activity form, int saveId) throws Exception {
        assertEquals("保存成功!", save(form, saveId));
        confirm();
        assertTrue(form.isFinishing());
    }

    /** Saves basic info with the identity at this position of the list (0 上班族 ... 2 企业主). */
    static void saveBasic(String commonId, int identity) throws Exception {
        BasicInfoActivity basic = open(BasicInfoActivity.class, commonId);
        pick(basic, R.id.act_basic_identity, identity);
        saveAndClose(basic, R.id.act_basic_save_btn);
    }

    /** Saves the demand section with this amount (万) and term (months). */
    static void saveDemand(String commonId, String amount, String term) throws Exception {
        NeedInfoActivity need = open(NeedInfoActivity.class, commonId);
        type(need, R.id.act_need_amount_edt, amount);
        type(need, R.id.act_need_duration_edt, term);
        saveAndClose(need, R.id.act_need_save_btn);
    }
}
