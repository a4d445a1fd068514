/*
 * Crop screen with a landscape 85.6:54 frame, saving to a file named after the "type" extra so
 * each type keeps its own result.
 */
package com.tallarel.user.util.clipimg;

/**
 * 证件照裁剪(身份证/驾照的横向比例): extra "type"为上传类型, 每种类型存为各自的文件
 */
public class CertClipImageActivity extends ClipImageActivity {
    private static final String KEY_TYPE = "type";

    @Override
    protected float getFrameRatio() {
        return 85.6f / 54f;
    }

    @Override
    protected String getClipFileName() {
        return "clip_" + getIntent().getStringExtra(KEY_TYPE) + ".jpg";
    }
}
