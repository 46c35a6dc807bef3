/*
 * Binds a list of saved GIF items to grid rows, each showing a Glide-loaded thumbnail with share,
 * delete and report buttons. Every button and the row tap read two lists from pref under the keys
 * "path" and "url" and treat them as parallel: the index where the row's path is found picks the
 * URL at the same index. Share and row tap open ExportAsGIF; report shows either a no-URL dialog
 * or an email intent; delete asks for confirmation, then removes the file, both list entries and
 * the adapter item. The fields tf and pref are set on each getView call and are then reused by the
 * dialogs.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.belrotor.gifmaker.model.GifModel;
import com.belrotor.gifmaker.utils.Preferenc;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends BaseAdapter {

    private static final String TAG = "GifAdapter";
    /**
     * Holds the caller's list by reference, so the items.remove in the delete dialog also shrinks
     * the list the caller passed in.
     */
    List<GifModel> items;
    LayoutInflater inflater;
    private Context mContext;
    /**
     * Loaded in getView and read by both dialogs, so the dialogs depend on at least one row having
     * been bound first.
     */
    private Typeface tf;
    private Preferenc pref;

    public GifAdapter(Context c, List<GifModel> items) {
        this.items = items;
        mContext = c;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a delete every later row's id moves down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are, but there is no holder, so every findViewById
        // below runs on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.gifgrid_row, null);
        }
        // Both pref and tf are created again on every bind and overwrite the shared fields.
        pref = new Preferenc(mContext);
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/aftaserifthin.otf");
        ImageView imgThumb = view.findViewById(R.id.gifThumb);
        ImageView imgGifdelete = view.findViewById(R.id.delete_gif_giflistview);
        ImageView imgGifShare = view.findViewById(R.id.share_gif_giflistview);
        ImageView imgGifReport = view.findViewById(R.id.report_gif_giflistview);
        // Glide then loads the same path into the same view, showing the placeholder while it
        // loads and the fallback drawable if it fails.
        imgThumb.setImageURI(Uri.parse(items.get(position).getPath()));
        // Captured as final so the click listeners below can match against this row's path.
        final String gifpath = items.get(position).getPath();
        Glide.with(mContext).load(gifpath).error(R.drawable.no_thum_found_art).placeholder(R.drawable.video_place_holder).into(imgThumb);

        imgGifShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> gifPathArray = pref.getListString("path");
                ArrayList<String> gifUrlArray = pref.getListString("url");

                // Example: path list [a, b], url list [u1, u2], row path b; at x = 1 the inner
                // loop runs j = 0 and 1, and only j == 1 fires, so shareGif(b, u2) is called once.
                // If the path appears twice, share fires twice; if the path list is empty, nothing
                // happens.
                for (int x = 0; x < gifPathArray.size(); x++) {
                    String savedPath = gifPathArray.get(x);
                    if (gifpath.equals(savedPath)) {
                        for (int j = 0; j < gifUrlArray.size(); j++) {
                            String gifUrl = gifUrlArray.get(x);
                            if (j == x) {
                                shareGif(gifpath, gifUrl);
                            }
                        }
                    }

                }

            }
        });

        imgGifdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> gifPathArray = pref.getListString("path");
                ArrayList<String> gifUrlArray = pref.getListString("url");
                for (int x = 0; x < gifPathArray.size(); x++) {
                    String savedPath = gifPathArray.get(x);

                    if (gifpath.equals(savedPath)) {
                        for (int j = 0; j < gifUrlArray.size(); j++) {
                            if (j == x) {
                                // x and j are equal here, so the dialog later removes the same
                                // slot from both lists and keeps them parallel.
                                deleteGIFDialog(gifpath, position, x, j, gifPathArray, gifUrlArray);
                            }
                        }

                    }


                }

            }
        });


        imgGifReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> gifPathArray = pref.getListString("path");
                ArrayList<String> gifUrlArray = pref.getListString("url");
                for (int x = 0; x < gifPathArray.size(); x++) {
                    String savedPath = gifPathArray.get(x);

                    if (gifpath.equals(savedPath)) {
                        for (int j = 0; j < gifUrlArray.size(); j++) {
                            String gifUrl = gifUrlArray.get(x);
                            if (j == x) {

                                // A stored URL equal to the text "null" means no URL, and only
                                // then is the info dialog shown instead of the email.
                                if (gifUrl.equals("null")) {
                                    gifNoUrl(gifpath, gifUrl);


                                } else {
                                    sendmail(gifpath, gifUrl);


                                }
                            }
                        }

                    }


                }

            }
        });


        // A tap on the row does the same lookup as the share button and opens the share screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> gifPathArray = pref.getListString("path");
                ArrayList<String> gifUrlArray = pref.getListString("url");

                for (int x = 0; x < gifPathArray.size(); x++) {
                    String savedPath = gifPathArray.get(x);
                    if (gifpath.equals(savedPath)) {
                        for (int j = 0; j < gifUrlArray.size(); j++) {
                            String gifUrl = gifUrlArray.get(x);
                            if (j == x) {
                                shareGif(gifpath, gifUrl);
                            }
                        }
                    }

                }

            }
        });


        return view;
    }


    /**
     * Not cancelable, so only the close button dismisses it; all three texts use the shared
     * typeface.
     */
    private void gifNoUrl(String gifpath, String gifUrl) {

        final Dialog gifNoUrl_dialog = new Dialog(mContext);
        gifNoUrl_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gifNoUrl_dialog.setContentView(R.layout.gif_nourl_dialog);
        gifNoUrl_dialog.setCancelable(false);
        TextView dialogText = gifNoUrl_dialog.findViewById(R.id.btn_nourl_title);
        dialogText.setTypeface(tf);
        TextView tvMessage = gifNoUrl_dialog.findViewById(R.id.btn_nourl_message);
        tvMessage.setTypeface(tf);

        Button closeButton = gifNoUrl_dialog.findViewById(R.id.btn_nourl_close);
        closeButton.setTypeface(tf);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifNoUrl_dialog.dismiss();
            }
        });
        gifNoUrl_dialog.show();
    }

    /**
     * Builds an ACTION_SEND email with a fixed recipient and subject read from resources, and a
     * body of emailbody1 + URL + emailbody2.
     */
    protected void sendmail(String gifpath, String gifUrl) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        // Find Gmail's activity so the intent can target it directly
        String uriText = null;
        // The intent is queried here, before any data or class name is set, so the match uses only
        // the action and the text/html type.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(emailIntent, 0);
        for (ResolveInfo ri : resInfo) {
            // Only activities from that one package count, and the loop stops at the first one
            // with a non-empty class name.
            if (ri.activityInfo.packageName.equals("com.google.android.gm")) {
                uriText = ri.activityInfo.name;
                if (uriText != null && !uriText.isEmpty())
                    break;
            }
        }
        String[] eMailTo = {mContext.getResources().getString(R.string.to_emai)};
        emailIntent.setData(Uri.parse("mailto:"));
        // With no match the class is left unset and the system resolves the intent as usual.
        if (uriText != null) {
            emailIntent.setClassName("com.google.android.gm", uriText);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, eMailTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.emailbody1) + gifUrl + mContext.getResources().getString(R.string.emailbody2));

        // If no app can handle the intent, a short toast is shown instead of crashing.
        try {
            mContext.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_client_message), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareGif(String gifPath, String url) {


        Intent intent = new Intent(mContext, ExportAsGIF.class);
        intent.putExtra("gifpath", gifPath);
        intent.putExtra("gifurl", url);
        // Sends a fixed flag of 1 together with the path and URL for the receiving activity.
        intent.putExtra("gifto_sharegif", 1);
        mContext.startActivity(intent);

    }

    /**
     * x and j are the indexes to remove from the path list and the url list; pos is the adapter
     * position of the row.
     */
    private void deleteGIFDialog(final String gPath, final int pos, final int x, final int j, final ArrayList<String> gifPathArray, final ArrayList<String> gifUrlArray) {
        final Dialog delete_gif_dialog = new Dialog(mContext);
        delete_gif_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_gif_dialog.setContentView(R.layout.gif_delete_dialog);
        delete_gif_dialog.setCancelable(false);
        TextView dialogText = delete_gif_dialog.findViewById(R.id.delete_gif_text_hint);
        dialogText.setTypeface(tf);
        Button btnYESDeleteGIF = delete_gif_dialog.findViewById(R.id.btn_delete_gif);
        btnYESDeleteGIF.setTypeface(tf);
        btnYESDeleteGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(gPath);
                // The file is deleted only if it exists, so the list cleanup below still runs when
                // the file is already gone.
                if (file.exists()) {
                    file.delete();
                }
                // Removing by index keeps the two lists aligned; both keys are cleared and then
                // written again with the shortened lists.
                gifPathArray.remove(x);
                gifUrlArray.remove(j);
                pref.remove("path");
                pref.remove("url");
                pref.putListString("path", gifPathArray);
                pref.putListString("url", gifUrlArray);

                // Drops the row and redraws the grid; pos is the position captured when the row
                // was bound.
                items.remove(pos);

                notifyDataSetChanged();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_sucsess), Toast.LENGTH_SHORT).show();

                delete_gif_dialog.dismiss();

            }
        });

        Button btnNoGIF = delete_gif_dialog.findViewById(R.id.btn_no_delete_gif);
        btnNoGIF.setTypeface(tf);
        btnNoGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_gif_dialog.dismiss();
            }
        });
        delete_gif_dialog.show();
    }

}
