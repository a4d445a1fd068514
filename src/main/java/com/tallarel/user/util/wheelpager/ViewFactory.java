/*
 * Builds a center-cropped ImageView showing the placeholder, then asks Universal Image Loader to
 * load url into it; the view is returned before the image arrives.
 */
package com.tallarel.user.util.wheelpager;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

/**
 * 生成轮播用的ImageView并加载网络图片
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.placeholder_image);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
