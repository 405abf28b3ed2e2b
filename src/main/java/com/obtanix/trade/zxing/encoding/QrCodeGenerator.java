/*
 * Encodes text as a QR code bitmap whose size is given in dp and puts it into an ImageView; an
 * encoding failure is only printed, and the view keeps its previous image.
 */
package com.obtanix.trade.zxing.encoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码图片
 */
public class QrCodeGenerator {

    /**
     * 把text编成二维码显示在imageView里，width、height为dp
     */
    public static void showQrCode(Activity activity, String text, ImageView imageView, int width, int height) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: 200 dp at density 2.0 gives 400 px, and the cast drops any fraction.
        int w = (int) (width * density);
        int h = (int) (height * density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Filled row by row: set modules become opaque black and the rest opaque
                    // white.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
