/*
 * Shows a local image file in an ImageView, decoding it scaled down so that its longer side is at
 * most MAX_SIZE pixels. If decoding fails, it shows the placeholder resource instead.
 */
package com.selrilin.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 显示本地图片文件，按不超过 MAX_SIZE 像素缩小解码。
 */
public class ImageManager {

    private static final int MAX_SIZE = 512;

    private ImageManager() {
    }

    public static ImageManager from(Context context) {
        return new ImageManager();
    }

    /** 解码失败时显示 placeholderRes */
    public void displayImage(ImageView view, String path, int placeholderRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. A 3000x2000 file gives 3000, 1500
        // and 750, then 375 at a size of 8. When the bounds pass fails, outWidth and outHeight are
        // -1, so the size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(placeholderRes);
        }
    }
}
