// Stand-in for the chat SDK's copy of the image loader: hands on to the served
// com.nostra13.universalimageloader ImageLoader, which the app's own start initialises.
package io.rong.imageloader.core;

import android.widget.ImageView;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
