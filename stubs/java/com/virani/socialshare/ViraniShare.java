// Stand-in for the social share library (com.virani.socialshare), which is not served here: each
// share is an ACTION_SEND of the file to one app's package (or a chooser to any app); when that
// app is not installed its store page is opened instead.
package com.virani.socialshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ViraniShare {

    private static final String TAG = "ViraniShare";
    private static final String TYPE_GIF = "image/gif";
    private static final String TYPE_VIDEO = "video/*";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String HIKE = "com.bsb.hike";
    private static final String TWITTER = "com.twitter.android";
    private static final String INSTAGRAM = "com.instagram.android";

    public static void shareImage(Context context, String path) {
        shareToAny(context, path, TYPE_GIF);
    }

    public static void shareVideo(Context context, String path) {
        shareToAny(context, path, TYPE_VIDEO);
    }

    public static void shareImageToFacebook(Context context, String path) {
        shareToApp(context, path, TYPE_GIF, FACEBOOK);
    }

    public static void shareImageToWhatsaApp(Context context, String path) {
        shareToApp(context, path, TYPE_GIF, WHATSAPP);
    }

    public static void shareImageToHike(Context context, String path) {
        shareToApp(context, path, TYPE_GIF, HIKE);
    }

    public static void shareImageToTwitter(Context context, String path) {
        shareToApp(context, path, TYPE_GIF, TWITTER);
    }

    public static void shareVideoToInstagram(Context context, String path) {
        shareToApp(context, path, TYPE_VIDEO, INSTAGRAM);
    }

    public static void shareVideoToFacebook(Context context, String path) {
        shareToApp(context, path, TYPE_VIDEO, FACEBOOK);
    }

    public static void shareVideoToWhatsApp(Context context, String path) {
        shareToApp(context, path, TYPE_VIDEO, WHATSAPP);
    }

    public static void shareVideoToHike(Context context, String path) {
        shareToApp(context, path, TYPE_VIDEO, HIKE);
    }

    public static void shareVideoToTwitter(Context context, String path) {
        shareToApp(context, path, TYPE_VIDEO, TWITTER);
    }

    private static Intent sendIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return intent;
    }

    private static void shareToAny(Context context, String path, String type) {
        Intent chooser = Intent.createChooser(sendIntent(path, type), "Share via");
        try {
            start(context, chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app can share " + path + ": " + e);
        }
    }

    private static void shareToApp(Context context, String path, String type, String packageName) {
        if (path == null) {
            Log.e(TAG, "No file to share to " + packageName);
            return;
        }
        Intent intent = sendIntent(path, type);
        intent.setPackage(packageName);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, packageName + " is not installed, opening its store page");
            openStore(context, packageName);
        }
    }

    private static void openStore(Context context, String packageName) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Log.e(TAG, "No app opens the store page of " + packageName);
            }
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
