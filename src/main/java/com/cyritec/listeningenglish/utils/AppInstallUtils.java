/*
 * Checks whether apps are installed and storage permissions are granted, and sends the user to
 * another app's store page.
 */
package com.cyritec.listeningenglish.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

public class AppInstallUtils {

    public static boolean isAppInstalled(String pkg, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of pkg, with the campaign as the install's referrer.
     */
    public static void openInstall(Context context, String pkg, String campaign) {
        // The campaign is percent-encoded inside the referrer: "main menu" is sent as
        // utm_source%3Dmain%20menu.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg
                + "&referrer=utm_source%3D" + Uri.encode(campaign)));
        // Lets a context that is not an Activity start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles market links.
        context.startActivity(intent);
    }

    /**
     * True only once the permission has been granted.
     */
    public static boolean canReadStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canWriteStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
