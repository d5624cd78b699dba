// Stands in for RichText's link click callback (OnUrlClickListener).
package com.zzhoujay.richtext.b;

public interface d {
    /** Returns true when the tap was handled; otherwise the link opens as usual. */
    boolean urlClicked(String url);
}
