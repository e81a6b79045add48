// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry). It keeps what the
// setters give it, and show() hands title, text and URL to Android's own share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;

    /**
     * Empty here; ShareSDK's version turns off single sign-on when authorising.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

    /**
     * Ignores imagePath, comment, site and siteUrl, which ShareSDK's show() passes on to the
     * platforms.
     */
    public void show(Context context) {
        String link = url != null ? url : titleUrl;
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (link != null && link.length() > 0) {
            if (body.length() > 0) body.append('\n');
            body.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
