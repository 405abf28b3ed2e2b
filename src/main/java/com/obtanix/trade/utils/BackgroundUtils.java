/*
 * Decodes a drawable resource straight into a view background with a lower-memory pixel format,
 * and writes a bitmap to a file as PNG. Failures while saving are printed and swallowed, so
 * callers get no signal that the file is missing.
 */
package com.obtanix.trade.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Large background images decoded as RGB_565 (half the memory of ARGB_8888), and saving a bitmap
 * to a file.
 */
public class BackgroundUtils {

    public static void setBackgroundImage(Context context, View view, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so any transparent area of the resource comes out opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        // The BitmapDrawable is built with the app's resources so the decoded bitmap is scaled by
        // the screen density.
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Writes the bitmap as PNG, creating the parent folder if needed.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // The result of mkdirs is not checked. If the folder can't be made, the stream constructor
        // below throws and the error is only printed.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
