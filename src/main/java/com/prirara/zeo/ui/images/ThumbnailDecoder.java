package com.prirara.zeo.ui.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes a contact photo at the size of its list row.
 */
public class ThumbnailDecoder {

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
    }
}
