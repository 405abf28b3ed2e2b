/*
 * Shows dialogs whose buttons close them before running a ButtonCallback. The two text variants
 * share the private show method and differ only in whether a "取消" button is added. The image
 * variant builds a plain AlertDialog with the image as its view. Every variant shows nothing when
 * the activity is finishing.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * Prompt dialogs with one action. Text dialogs use CustomDialog's layout; the image dialog shows a
 * picture above its text.
 */
public class DialogUtil {

    /**
     * One button: tapping it closes the dialog and calls onConfirm.
     */
    public static void showDialog(Activity activity, String title, String msg, String buttonName,
                                  ButtonCallback callback, boolean cancelable) {
        // A null negative label makes show add only the positive button.
        show(activity, title, msg, buttonName, null, callback, cancelable);
    }

    /**
     * buttonName confirms (onConfirm), "取消" only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String title, String msg, String buttonName,
                                         ButtonCallback callback, boolean cancelable) {
        // Passing a negative label makes show add the second button, which only dismisses.
        show(activity, title, msg, buttonName, "取消", callback, cancelable);
    }

    public static void showImageDialog(Activity activity, String title, String buttonName, int imageRes) {
        showImageDialog(activity, title, buttonName, imageRes, null);
    }

    /**
     * Tapping the button closes the dialog, then calls onConfirm when a callback is given.
     */
    public static void showImageDialog(Activity activity, String title, String buttonName, int imageRes,
                                       final ButtonCallback callback) {
        ImageView image = new ImageView(activity);
        image.setImageResource(imageRes);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The image is set as the dialog's custom view, and title is set as its message, not as a
        // dialog title.
        builder.setView(image);
        builder.setMessage(title);
        builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        // When the activity is finishing nothing is shown, so the callback can never run.
        if (!activity.isFinishing())
            builder.create().show();
    }

    private static void show(Activity activity, String title, String msg, String positive, String negative,
                             final ButtonCallback callback, boolean cancelable) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // dismiss runs before onConfirm, so the callback may open another dialog or finish
                // the activity.
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        // The negative button is added only when a label was passed; its listener just dismisses
        // and never calls the callback.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        CustomDialog dialog = builder.create();
        // cancelable is applied before show, so it holds from the moment the dialog appears.
        dialog.setCancelable(cancelable);
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Called from the dialog's click listener, so on the main thread and after the dialog was
     * dismissed.
     */
    public interface ButtonCallback {
        void onConfirm();
    }
}
