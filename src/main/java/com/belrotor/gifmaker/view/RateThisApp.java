/*
 * Shows an alert dialog, in the given theme, that asks the user to rate the app. Rate opens the
 * app's listing through the market: scheme. When no activity handles that scheme, it falls back to
 * the web store page. Later only dismisses the dialog.
 */
package com.belrotor.gifmaker.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog that asks the user to rate this app in the store.
 */
public class RateThisApp {

    public static void showRateDialog(final Context context, int style) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy GIF Maker, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both store addresses are built from the running app's package name, so the code
                // needs no hard-coded id.
                String packageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
