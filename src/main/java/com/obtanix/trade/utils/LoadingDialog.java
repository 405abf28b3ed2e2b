/*
 * Shows a transparent modal progress dialog with an endlessly spinning circle, then closes it
 * again. show builds a fresh Dialog and displays it only while the activity is not finishing, then
 * starts the rotation. A dismiss listener stops the rotation however the dialog closes, and
 * dismiss acts on the dialog from the latest show call.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obtanix.trade.R;

public class LoadingDialog {
    private Dialog dialog;

    public void show(Activity context){
        View view = context.getLayoutInflater().inflate(R.layout.dialog_transparent, null);
        final View dialog_circle = view.findViewById(R.id.dialog_circle);
        dialog = new Dialog(context, R.style.progress_transparent_dialog);
        dialog.setContentView(view);
        // Showing a window for a finishing activity can fail, so the show is skipped then, while
        // the animation and listener are still set up.
        if(!context.isFinishing()){
            dialog.show();
        }
        dialog.setCanceledOnTouchOutside(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        dialog_circle.startAnimation(animation);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog_circle.clearAnimation();
            }
        });
    }

    public void dismiss(){
        // If show was never called the field is still null; the resulting exception is caught and
        // printed like any other dismiss failure.
        try {
            dialog.dismiss();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
