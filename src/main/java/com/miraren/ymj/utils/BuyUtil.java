/*
 * Each public method ends in ShowDetailByUrl, which starts SelItemWeb with the page address in the
 * "websiteUrl" extra. The cart and order methods pass fixed mobile shop pages, and the coupon
 * method passes its argument through unchanged.
 */
package com.miraren.ymj.utils;

import android.content.Context;
import android.content.Intent;

import com.miraren.ymj.views.benefit.SelItemWeb;

/**
 * Opens item, coupon, cart and order pages in the in-app browser (SelItemWeb).
 */
public class BuyUtil {

    public static void ShowDetailByUrl(Context context, String url) {
        Intent intent = new Intent(context, SelItemWeb.class);
        // SelItemWeb reads the address under this key, and the tests' browserAt checks the same
        // name, so both must change together.
        intent.putExtra("websiteUrl", url);
        context.startActivity(intent);
    }

    public static void ShowTaobaoDetailByQuanUrl(Context context, String quanUrl) {
        ShowDetailByUrl(context, quanUrl);
    }

    public static void ShowTaobaoCart(Context context) {
        ShowDetailByUrl(context, "https://h5.m.taobao.com/mlapp/cart.html");
    }

    public static void ShowTaobaoOrder(Context context) {
        ShowDetailByUrl(context, "https://h5.m.taobao.com/mlapp/olist.html");
    }
}
