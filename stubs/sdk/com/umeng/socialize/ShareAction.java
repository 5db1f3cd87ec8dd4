// Stand-in for the Umeng social SDK (share / sign-in service, not served): hands the text/link to Android's share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Sends text, title, description and link (one per line) through the ACTION_SEND chooser. */
    public void share() {
        StringBuilder body = new StringBuilder();
        append(body, text);
        if (media != null) {
            append(body, media.getTitle());
            append(body, media.getDescription());
            if (media instanceof UMWeb)
                append(body, ((UMWeb) media).getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (media != null && media.getTitle() != null)
            send.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        if (callback != null)
            callback.onStart(platform);
        // The real SDK shares to the chosen platform's app; this stub only opens Android's
        // chooser, using the platform as its title, and reports onResult right after, without
        // knowing whether anything was sent.
        activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
        if (callback != null)
            callback.onResult(platform);
    }

    private static void append(StringBuilder body, String part) {
        if (part == null || part.isEmpty())
            return;
        if (body.length() > 0)
            body.append('\n');
        body.append(part);
    }
}
