package com.prirara.zeo.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.prirara.zeo.ui.images.ThumbnailDecoder;
import com.prirara.zeo.ui.generic.AppConfig;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactUtils {

    public static int getListPreferredItemHeight(FragmentActivity activity) {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        activity.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }



    /**
     * Load an image directly from the ContactsContract provider.
     * 
     * @param contactKey a photo uri on Honeycomb and later, otherwise a contact id.
     * @return null if not found, otherwise the photo decoded at the given size
     */
    public static Bitmap loadContactPhoto(String contactKey, int size, FragmentActivity ctx) {
        Bitmap thumbnail = null;

        AssetFileDescriptor afd = null;
        if (ctx != null) {

            // Try to load the photo if passed the null check
            try {

                // build uri to photo data
                Uri photoUri;
                if (ContactUtils.isHoneycomb()) {
                    photoUri = Uri.parse(contactKey);
                } else {
                    photoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactKey);
                    photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                }
                afd = ctx.getContentResolver().openAssetFileDescriptor(photoUri, "r");

                FileDescriptor fd = afd.getFileDescriptor();

                if (fd != null) {
                    thumbnail = ThumbnailDecoder.decodeSampledBitmapFromDescriptor(fd, size, size);
                }
               
            } catch (FileNotFoundException e) {
               if(AppConfig.debug)
                Log.e("thumbnail not found","For contact"+contactKey+": "+e.toString());
            } finally {
                


                    if (afd != null) {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }

           
        }

        return thumbnail;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    
}
