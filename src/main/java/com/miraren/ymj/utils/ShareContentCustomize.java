/*
 * Adjusts share parameters per platform just before sharing. Only Sina Weibo gets new text; the
 * WeChat and QQ branches are empty, so every other platform keeps its parameters unchanged.
 */
package com.miraren.ymj.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** 这个类用于定制分享内容 */
public class ShareContentCustomize implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// 分享给新浪微博内容
		if (SinaWeibo.NAME.equals(platform.getName())) {
			// For title "T" and URL "u" this gives "T u (来自#优买集#)". A null title or URL is
			// formatted as the text "null".
			String text = String.format("%s %s (来自#优买集#)", paramsToShare.getTitle(), paramsToShare.getUrl());
			paramsToShare.setText(text);
		}
		else if (Wechat.NAME.equals(platform.getName())) {
		}
		else if (QQ.NAME.equals(platform.getName())) {
		}
	}
}
