/*
 * Builds and shows alert dialogs with one or two buttons for an Activity. Both public variants
 * share createBuilder for the title and message, and wrap each View.OnClickListener into a dialog
 * button callback.
 */
package widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * 提示对话框。标题为空时不显示标题；按钮文字为空时用默认文字；点按钮先执行监听，再关闭对话框。
 * Activity 为空或正在结束时不显示。
 */
public class DialogHelper {

    private static final String TEXT_CONFIRM = "确定";
    private static final String TEXT_CANCEL = "取消";

    /**
     * 单按钮（确定），可取消，无监听
     */
    public static void showDialog(Activity activity, String title, String msg) {
        // The empty button text makes textOrDefault pick "确定", and the null listener means the tap
        // only closes the dialog.
        showDialog(activity, title, msg, "", null, true);
    }

    /**
     * 单按钮
     *
     * @param btnText    按钮文字，为空时为"确定"
     * @param listener   点按钮时执行，可为 null
     * @param cancelable 能否用返回键或点外部关闭
     */
    public static void showDialog(Activity activity, String title, String msg, String btnText,
                                  View.OnClickListener listener, boolean cancelable) {
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so nothing
        // is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, msg);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(textOrDefault(btnText, TEXT_CONFIRM), wrap(listener));
        builder.show();
    }

    /**
     * 双按钮，左边的按钮文字为空时为"取消"，右边的为"确定"
     */
    public static void showDialog(Activity activity, String title, String msg, String leftText, String rightText,
                                  View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, msg);
        // The left text and listener go to the negative button, and the right ones to the positive
        // button.
        builder.setNegativeButton(textOrDefault(leftText, TEXT_CANCEL), wrap(leftListener));
        builder.setPositiveButton(textOrDefault(rightText, TEXT_CONFIRM), wrap(rightListener));
        // This variant never calls setCancelable, so the builder's default applies and the dialog
        // can be cancelled.
        builder.show();
    }

    private static AlertDialog.Builder createBuilder(Activity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        return builder;
    }

    private static String textOrDefault(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /**
     * 把按钮点击转给 View.OnClickListener，传入被点的按钮；对话框随后自行关闭
     */
    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the button constant the dialog passes, and getButton maps it back
                    // to that Button view, so the listener receives the view that was tapped.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
