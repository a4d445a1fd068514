/*
 * Encodes a string as a 400x400 black-and-white QR code bitmap and sets it on the ImageView given
 * to the constructor.
 */
package com.tallarel.user.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片并显示在给定的ImageView上
 */
public class CreateQRImage {
    private static final int QR_WIDTH = 400;
    private static final int QR_HEIGHT = 400;
    private ImageView mImageView;

    public CreateQRImage(ImageView imageView) {
        mImageView = imageView;
    }

    public void createQRImage(String url) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone around
            // the code narrow.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Pixels are laid out row by row, so module (x, y) lands at index y * 400 + x.
                    pixels[y * QR_WIDTH + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            mImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the ImageView keeps whatever image it had before.
            e.printStackTrace();
        }
    }
}
