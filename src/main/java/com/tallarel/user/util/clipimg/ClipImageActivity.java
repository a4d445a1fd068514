/*
 * Crop screen: loads the image at the "image" extra's path, downsampled so neither side exceeds
 * 1280 pixels, and lets the user place it in a ClipImageView frame. On confirm it writes the
 * framed part as JPEG into the cache directory and returns the absolute path with RESULT_OK.
 * Subclasses change the frame ratio and file name through getFrameRatio and getClipFileName.
 */
package com.tallarel.user.util.clipimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪(正方形): 读取extra "image"的图片路径, 裁剪后存为文件, 以extra "crop_image"返回其路径(RESULT_OK)
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_IMAGE = "image";
    private static final String KEY_CROP_IMAGE = "crop_image";
    private static final int MAX_IMAGE_SIZE = 1280;
    private ClipImageView clip_image_view;
    private Button clip_cancel, clip_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        clip_image_view = (ClipImageView) findViewById(R.id.clip_image_view);
        clip_cancel = (Button) findViewById(R.id.clip_cancel);
        clip_confirm = (Button) findViewById(R.id.clip_confirm);
        clip_cancel.setOnClickListener(this);
        clip_confirm.setOnClickListener(this);
        clip_image_view.setFrameRatio(getFrameRatio());
        Bitmap bitmap = decodeImage(getIntent().getStringExtra(KEY_IMAGE));
        // A missing path or an undecodable file ends the screen with a toast and no result set.
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        clip_image_view.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clip_cancel:
                finish();
                break;
            case R.id.clip_confirm:
                File file = new File(getCacheDir(), getClipFileName());
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90; the file name is fixed per class, so a later crop
                    // overwrites the previous file.
                    clip_image_view.clip().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    Intent data = new Intent();
                    data.putExtra(KEY_CROP_IMAGE, file.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                } catch (IOException e) {
                    // On a write failure the screen stays open so the user can try again.
                    e.printStackTrace();
                    Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 裁剪框宽高比
     */
    protected float getFrameRatio() {
        // Square by default; CertClipImageActivity overrides it.
        return 1f;
    }

    /**
     * 裁剪结果的文件名(在缓存目录下)
     */
    protected String getClipFileName() {
        return "clip_image.jpg";
    }

    private Bitmap decodeImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, which stay -1 if the file cannot be decoded,
        // so the loop below then does nothing.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until both sides fit, e.g. 4000x3000 tries 1 and 2, stops at 4
        // and decodes about 1000x750.
        while (options.outWidth / options.inSampleSize > MAX_IMAGE_SIZE || options.outHeight / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
