/*
 * Builds image-processing URLs by appending path segments to an image URL. Each method adds
 * "?imageView2/0/" only when the URL lacks it, then adds its own segment, so calls can be chained
 * onto one result. For example, convertToWebp then setWidth with 300 gives
 * "a.jpg?imageView2/0/format/webp/q/95/w/300/". A null or empty URL gives "".
 */
package com.miraren.ymj.utils;

import android.text.TextUtils;

public class QiniuImageUtil {

    private static final String IMAGE_VIEW_2   = "?imageView2/0/";
    private static final String FORMAT_WEBP    = "format/webp/";
    private static final String QUALITY        = "q/95/";
    private static final String INTERLACE      = "interlace/1/";

    public static String convertToWebp(String oldUrl){
        if(TextUtils.isEmpty(oldUrl)){
            return "";
        }
        // For example, "a.jpg" becomes "a.jpg?imageView2/0/format/webp/q/95/".
        if(oldUrl.contains(IMAGE_VIEW_2)){
            return oldUrl + FORMAT_WEBP + QUALITY;
        }else{
            return oldUrl + IMAGE_VIEW_2 + FORMAT_WEBP + QUALITY;
        }
    }

    public static String setInterlace(String oldUrl){
        if(TextUtils.isEmpty(oldUrl)){
            return "";
        }
        if(oldUrl.contains(IMAGE_VIEW_2)){
            return oldUrl + INTERLACE;
        }else{
            return oldUrl + IMAGE_VIEW_2 + INTERLACE;
        }
    }

    /**
     * Any int is appended as given, so 0 or a negative width goes into the URL unchanged.
     */
    public static String setWidth(String url,int width){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(url.contains(IMAGE_VIEW_2)){
            return url + "w/" + width + "/";
        }else{
            return url + IMAGE_VIEW_2 + "w/" + width + "/";
        }
    }
}
