// Stands in for ShareSDK's OnekeyShare: pick a platform, then the system share sheet.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private ShareContentCustomizeCallback callback;

    /** No SSO client here: sharing always goes through the share sheet. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    /** Images are not sent: the share sheet gets text only. */
    public void setImageUrl(String imageUrl) { }
    public void setUrl(String url) { this.url = url; }
    /** Comment and site are for QZone, which is not offered. */
    public void setComment(String comment) { }
    public void setSite(String site) { }
    public void setSiteUrl(String siteUrl) { }
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { this.callback = callback; }

    public void show(final Context context) {
        final Platform[] platforms = {new SinaWeibo(), new Wechat(), new QQ()};
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(new String[]{"新浪微博", "微信", "QQ"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked platform reaches only the callback; unlike ShareSDK, which
                        // posts through that platform, the chooser below lets the user send to any
                        // app.
                        share(context, platforms[which]);
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams p = new Platform.ShareParams();
        p.setTitle(title);
        p.setText(text);
        p.setUrl(url != null ? url : titleUrl);
        if (callback != null) {
            callback.onShare(platform, p);
        }
        String body = p.getText() == null ? "" : p.getText();
        // The share sheet has no URL field, so the link is appended to the text unless the text
        // already contains it.
        if (p.getUrl() != null && !body.contains(p.getUrl())) {
            body = body + " " + p.getUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, p.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, body.trim());
        context.startActivity(Intent.createChooser(send, "分享到"));
    }
}
