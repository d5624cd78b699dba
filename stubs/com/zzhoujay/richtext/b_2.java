// Stands in for RichText's RichText (HTML shown in a TextView with clickable links).
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.b.d;

public class b_2 {
    private final String html;
    private boolean clickable;
    private d urlListener;

    private b_2(String html) {
        this.html = html;
    }

    public static b_2 a(String html) {
        return new b_2(html);
    }

    /** Whether links react to taps. */
    public b_2 a(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public b_2 a(d listener) {
        urlListener = listener;
        return this;
    }

    public void a(TextView textView) {
        // This stub passes no image getter, so images in the HTML are not loaded, unlike RichText,
        // which fetches and shows them in the text.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            if (clickable) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (urlListener == null || !urlListener.urlClicked(span.getURL())) {
                            span.onClick(widget);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
