/*
 * Shows app dialogs whose content comes from Builder: a title, a message that may sit in a
 * height-capped scroll area, and up to two buttons. Each static helper fills a Builder, calls
 * create and shows the result, and most skip show when the activity is finishing. Taps are passed
 * to callers through ConfirmCallback, ButtonCallback or DismissCallback, and each button's handler
 * dismisses the dialog before calling back. The two timed helpers also start a thread that sleeps
 * three seconds and then dismisses through dismissWhileAlive on the main thread. Builder setters
 * must come before create, and titleView can be read only after it.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtanix.trade.R;

/**
 * A dialog built from the dialog_normal layout through Builder. The static helpers build common
 * variants from it.
 */
public class CustomDialog extends Dialog {


    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * create uses this constructor to apply the dialog style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * This is an instance method, but it shows a new dialog made by Builder. The cancelable flag
     * is applied to that new dialog, the one that gets shown.
     */
    public void showWithCancel(String title, String msg, String buttonName, final Activity activity, final boolean finish, boolean cancelable) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When finish is true, the tap closes the hosting activity after closing
                        // the dialog.
                        if (finish) {
                            activity.finish();
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dialog is created even when the activity is finishing; only show is skipped.
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * A single-button alert; with finish set, the tap also closes the activity.
     */
    public static void showAlert(String title, String msg, String buttonName, final Activity activity, final boolean finish) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                });
        if (!activity.isFinishing())
            builder.create().show();
    }

    /**
     * With launch true, the tap opens intent and then finishes the current activity, so the new
     * screen replaces it; with launch false the tap only closes the dialog.
     */
    public static void showAndStart(String title, String msg, String buttonName, final Activity activity, final boolean launch, final Intent intent) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (launch) {
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * The order of the setter calls does not matter, because create() reads the fields only once.
     */
    public static void showConfirm(String title, String msg, String negativeText, String positiveText, final Activity activity, final ConfirmCallback callback) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        // negativeText labels the negativeButton view and leads to onNegative; positiveText labels
        // positiveButton and leads to onPositive.
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onNegative();
                    }
                });

        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onPositive();
                    }
                });
        if (!activity.isFinishing())
            builder.create().show();
    }

    /**
     * Unlike showConfirm, this takes positiveText before negativeText.
     */
    public static void showConfirmNoTitle(String msg, String positiveText, String negativeText, final Activity activity, final ConfirmCallback callback) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onNegative();
                    }
                });

        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onPositive();
                    }
                });
        Dialog dialog = builder.create();
        // titleView is assigned only inside create(), so hiding it has to come after create().
        builder.titleView.setVisibility(View.GONE);
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * The listener fires on any dismissal, whether from the button or a cancel, so onDismissed
     * runs however the dialog closes.
     */
    public static void showWithDismiss(String title, String msg, String buttonName, final Activity activity, final DismissCallback callback) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();

        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                callback.onDismissed();
            }
        });
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * The button only dismisses; the caller hears about both a tap and the timeout through
     * DismissCallback.
     */
    public static void showTimedDismissWithListener(String title, String msg, String buttonName, final Activity activity,
                                                    final DismissCallback callback, boolean finish) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        // Declared final so the timer thread below can reach it.
        final Dialog dialog = builder.create();
        if (!activity.isFinishing())
            dialog.show();
        // The callback fires both when the button closes the dialog and when the timer thread
        // below does while the activity lives.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                callback.onDismissed();
            }
        });
        // dismiss automatically after three seconds
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SystemClock.sleep keeps sleeping through interrupts, so the full three seconds
                // always pass before dismissal is requested.
                SystemClock.sleep(3000);
                dismissWhileAlive(activity, dialog);
            }
        }).start();
    }

    /**
     * onButtonClick runs only on a tap; the timed dismissal closes the dialog without calling it.
     */
    public static void showTimedDismiss(String title, String msg, String buttonName, final Activity activity,
                                        final ButtonCallback callback, boolean finish) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onButtonClick();
                    }
                });
        final Dialog dialog = builder.create();
        if (!activity.isFinishing())
            dialog.show();
        // dismiss automatically after three seconds
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(3000);
                dismissWhileAlive(activity, dialog);
            }
        }).start();
    }

    /**
     * Dismissed on the main thread, and only while the activity lives: once it is destroyed its
     * windows are torn down, and dismissing the dialog would throw.
     */
    private static void dismissWhileAlive(final Activity activity, final Dialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed())
                    dialog.dismiss();
            }
        });
    }

    /**
     * A single button that dismisses, then calls onButtonClick.
     */
    public static void showWithCallback(String title, String msg, String buttonName, final Activity activity,
                                        final ButtonCallback callback) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onButtonClick();
                    }
                });

        Dialog dialog = builder.create();
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Same as showAlert with finish false: the tap only closes the dialog.
     */
    public static void showSimple(String title, String msg, String buttonName, final Activity activity) {
        showAlert(title, msg, buttonName, activity, false);
    }

    /**
     * Takes any Context rather than an Activity, so no finishing check is possible and the dialog
     * is shown at once.
     */
    public static void showWithContext(String title, String msg, String buttonName, final Context context) {
        Builder builder = new Builder(context);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * A maxHeight above zero moves the message into the scroll area and caps its height; zero or
     * less keeps the plain message view.
     */
    public static void showWithMaxHeight(String title, String msg, String negativeText, String positiveText, int maxHeight, final Activity activity,
                                         final ConfirmCallback callback) {
        Builder builder = new Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onPositive();
                    }
                }).setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onNegative();
                    }
                }).setMaxHeight(maxHeight);

        Dialog dialog = builder.create();
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Notified after the dialog is dismissed for any reason.
     */
    public interface DismissCallback {
        public void onDismissed();
    }

    /**
     * onPositive and onNegative match the positiveButton and negativeButton views.
     */
    public interface ConfirmCallback {
        public void onPositive();

        public void onNegative();
    }

    public interface ButtonCallback {
        public void onButtonClick();
    }

    /**
     * Holds settings until create, which builds a new CustomDialog from them each time it is
     * called.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Zero means no cap: the message goes to the plain message view and no layout listener is
         * added.
         */
        private int maxHeight = 0;
        private View customView;
        /**
         * Package-visible and set by create to the title view of the dialog it just built;
         * showConfirmNoTitle reads it to hide the title.
         */
        TextView titleView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the message
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the message with id from int
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the title with id from int
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the view
         */
        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        /**
         * Set the positive button with a text id as a label
         */
        public Builder setPositiveButton(int positiveText,
                                         OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button
         */
        public Builder setPositiveButton(String positiveText,
                                         OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setMaxHeight(int height) {
            this.maxHeight = height;
            return this;
        }

        /**
         * Set the negative button with a text id as a label
         */
        public Builder setNegativeButton(int negativeText,
                                         OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the negative button
         */
        public Builder setNegativeButton(String negativeText,
                                         OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Create the custom alertDialog
         */
        public CustomDialog create() {
            // Builds a styled CustomDialog, inflates dialog_normal into it, then fills the title,
            // the two buttons and the message from the fields in that order.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the alertDialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            final View layout = inflater.inflate(R.layout.dialog_normal, null);
            // The layout fills the dialog window in both directions.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // set the alertDialog title
            titleView = ((TextView) layout.findViewById(R.id.title));
            titleView
                    .setText(title);
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog and BUTTON_POSITIVE are passed on, so the
                                    // listener can dismiss the dialog itself.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });

                }
            } else {
                // if no confirm button just set the visibility to GONE
                (layout.findViewById(R.id.positiveButton))
                        .setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The same bridge for the negative button, passing
                                    // BUTTON_NEGATIVE.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                (layout.findViewById(R.id.negativeButton))
                        .setVisibility(View.GONE);
            }
            // set the content message
            TextView messageText = (TextView) layout.findViewById(R.id.message);
            TextView scrollMessageText = (TextView) layout.findViewById(R.id.scroll_message);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scroll);
            // A null message leaves both message views as the layout defines them.
            if (message != null) {
                // With a cap, the plain view is hidden and the text goes to the scrolling view,
                // which is made visible.
                if (maxHeight > 0) {
                    messageText.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    scrollMessageText.setText(message);
                } else {
                    messageText.setText(message);
                }
            }
            // The height cap can only be applied after a layout pass, once the scroll view has a
            // measured height.
            if (maxHeight > 0) {
                // cap the scroll area at maxHeight once it has been measured
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed before anything changes, so it runs once; setLayoutParams starts
                        // another layout, which would otherwise call it again.
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Example: with maxHeight 600, a measured height of 900 is set to 600
                        // pixels and scrolls, while a measured height of 400 is left as it is.
                        if (scrollView.getMeasuredHeight() > maxHeight) {
                            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                            lp.height = maxHeight;
                            scrollView.setLayoutParams(lp);
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
