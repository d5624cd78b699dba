/*
 * Shows one post that arrives in the launching Intent as the Parcelable AVObject "postData", and
 * raises its click_num when the page opens and on each share, link or buy action. initData reads
 * the post and builds imgGetter; initView then calls initUi only when the post is present. initUi
 * fills the square image, shop label and icon, time, two-part title and rich-text description, and
 * wires the back button, two share buttons and a buy button. Each counted action calls increment
 * on click_num and then saveInBackground. onDestroy calls AlibcTradeSDK.destory before the base
 * class teardown.
 */
package com.miraren.ymj.views.benefit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.BuyUtil;
import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.ShareContentCustomize;
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.ImgTextButton;
import com.miraren.ymj.widget.MyBaseActivity;
import com.zxinsight.mlink.annotation.MLinkRouter;
import com.zzhoujay.richtext.b.d;
import com.zzhoujay.richtext.b_2;

import java.net.URL;
import java.util.Date;

/**
 * Registered with MLinkRouter under the key "miraren".
 */
@MLinkRouter(keys = "miraren")
public class PostDetailActivity extends MyBaseActivity{
    private LayoutInflater layoutInflater;
    private Html.ImageGetter imgGetter;

    /**
     * Stays null when the Intent has no "postData" extra; initView checks for that before building
     * the page.
     */
    private AVObject mPostData = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected String getPageTag() {
        return "优惠详情";
    }

    @Override
    protected void initData() {
        // Same key that the adapter's row click handler uses with putExtra.
        mPostData = getIntent().getParcelableExtra("postData");

        // Fetches the image synchronously from the URL stream and sizes it to its intrinsic width
        // and height; any exception, such as a malformed URL or a failed read, returns null.
        imgGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Log.i("RG", "source---?>>>" + source);
                Drawable d = null;
                URL url;
                try {
                    url = new URL(source);
                    Log.i("RG", "url---?>>>" + url);
                    d = Drawable.createFromStream(url.openStream(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                Log.i("RG", "url---?>>>" + url);
                return d;
            }
        };
    }

    /**
     * Needs mPostData to be non-null; initView calls this only after checking.
     */
    private void initUi() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton shareBtn = (ImageButton)findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share payload from the post; after show is called, click_num goes up
                // by 1 and is saved in the background.
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题，微信、QQ和QQ空间等平台使用
                String title1 = mPostData.getString("title");
                // Only the part before "|tdd|" is shared as the title.
                if(title1.contains("|tdd|"))
                    title1 = title1.substring(0, title1.indexOf("|tdd|"));

                oks.setTitle(title1);
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl("http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");
                // text是分享文本，所有平台都需要这个字段
                oks.setText("惠购坊 - 省下钱，去做更多有意义的事！");
                // imageUrl微信、微博、空间等平台需要
                oks.setImageUrl(mPostData.getString("image"));
                // url在微信、Facebook等平台中使用
                oks.setUrl( "http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");
                // comment是我对这条分享的评论，仅在人人网使用
                oks.setComment("省下钱，去做更多有意义的事！");
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite("惠购坊");
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl("http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");

                // 启动分享GUI
                oks.show(PostDetailActivity.this);

                mPostData.increment("click_num", 1);
                mPostData.saveInBackground();
            }
        });


        ImageView itemImage = (ImageView)findViewById(R.id.itemImage);
        String imageUrl = mPostData.getString("image");
        // Square side is 2/3 of the screen width: 1080 * 2 / 3 = 720, requested in the URL and
        // then set on the view below.
        imageUrl = QiniuImageUtil.setWidth(imageUrl, Tools.getInstance().screenWidth * 2 / 3);
        imageUrl = QiniuImageUtil.convertToWebp(imageUrl);
        Glide.with(this).load(imageUrl).centerCrop().into(itemImage);
        int viewWidth = Tools.getInstance().screenWidth *2 / 3;
        ViewGroup.LayoutParams params = itemImage.getLayoutParams();
        params.height = viewWidth;
        params.width = viewWidth;
        itemImage.setLayoutParams(params);

        Number shop_type = mPostData.getNumber("shop_type");

        String shopName = "其他";
        // Same fallback label and name swap as the adapter's SetPostInfo.
        if (shop_type.intValue() > -1 && shop_type.intValue() < Tools.getInstance().shopName.length) {
            shopName = Tools.getInstance().shopName[shop_type.intValue()];
            if(shopName.equals("淘宝"))
                shopName = "天猫";
        }

        TextView shopNameText = (TextView)findViewById(R.id.shopName);
        shopNameText.setText(shopName);
        ImageView shopImage = (ImageView)findViewById(R.id.shopImage);
        // Unlike the adapter, an out-of-range shop_type leaves whatever icon the layout gives
        // rather than clearing it.
        if (shop_type.intValue() > -1 && shop_type.intValue() < Tools.getInstance().shopName.length) {
            shopImage.setImageResource(Tools.getInstance().shopIcon[shop_type.intValue()]);
        }

        Date createTime = mPostData.getCreatedAt();
        TextView textView = (TextView)findViewById(R.id.post_time);
        textView.setText(TimeUtil.getDisplayTime(createTime));

        //标题
        String title1 = mPostData.getString("title");
        String title2 = "";
        if(title1.contains("|tdd|")){
            title2 = title1.substring(title1.indexOf("|tdd|") + 5);
            title1 = title1.substring(0, title1.indexOf("|tdd|"));
        }
        // The two parts are joined by two spaces, and the span colours title2: "A" and "B" give "A
        // B" with characters 3 to 4 in red; with no marker the span is empty.
        String title = title1+"  "+title2;
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new TextAppearanceSpan(this, R.style.redtext),title1.length()+2,title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView titleText = (TextView)findViewById(R.id.post_title);
        titleText.setText(ss);

        //描述
        TextView descText = (TextView)findViewById(R.id.post_desc);

        // The post's content becomes the body of this HTML page through String.format.
        String rich_text_template = "<html><head><meta charset=\"utf-8\"><title></title></head><body>%s</body></html>";
        String content = mPostData.getString("content");
        content = String.format(rich_text_template, content);
        // The content and descText go through the b_2 chain; the urlClicked override adds 1 to
        // click_num, saves, opens the clicked URL through BuyUtil and returns true.
        b_2.a(content).a(true).a(new d() {
            @Override
            public boolean urlClicked(String url) {
                mPostData.increment("click_num", 1);
                mPostData.saveInBackground();

                BuyUtil.ShowDetailByUrl(PostDetailActivity.this, url);
                return true;
            }
        }).a(descText);

        // Shares the same payload as the top share button, plus a ShareContentCustomize callback,
        // and also adds 1 to click_num.
        ImgTextButton shareBtn2 = (ImgTextButton)findViewById(R.id.bot_share_btn);
        shareBtn2.setText("分享");
        shareBtn2.setImgResource(R.drawable.share_black);
        shareBtn2.setTextColor(Color.BLACK);
        shareBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题，微信、QQ和QQ空间等平台使用
                String title1 = mPostData.getString("title");
                if(title1.contains("|tdd|"))
                    title1 = title1.substring(0, title1.indexOf("|tdd|"));

                oks.setTitle(title1);
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl("http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");
                // text是分享文本，所有平台都需要这个字段
                oks.setText("惠购坊 - 省下钱，去做更多有意义的事！");
                // imageUrl微信、微博、空间等平台需要
                oks.setImageUrl(mPostData.getString("image"));
                // url在微信、Facebook等平台中使用
                oks.setUrl( "http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");
                // comment是我对这条分享的评论，仅在人人网使用
                oks.setComment("省下钱，去做更多有意义的事！");
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite("惠购坊");
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl("http://www.deals.example/post_detail/"+mPostData.getNumber("post_id")+".html");
                oks.setShareContentCustomizeCallback(new ShareContentCustomize());

                // 启动分享GUI
                oks.show(PostDetailActivity.this);

                mPostData.increment("click_num", 1);
                mPostData.saveInBackground();
            }
        });

        ImgTextButton buyBtn = (ImgTextButton)findViewById(R.id.bot_buy_btn);
        buyBtn.setText("去购买");
        buyBtn.setImgResource(R.drawable.buy);
        buyBtn.setTextColor(Color.WHITE);
        // The tag keeps the item URL, but the click handler reads real_item_url from the post
        // again.
        buyBtn.setTag(mPostData.getString("real_item_url"));
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mPostData.getString("real_item_url");
                BuyUtil.ShowDetailByUrl(PostDetailActivity.this, url);

                // A buy click adds 3 to click_num, more than a share or a link click.
                mPostData.increment("click_num", 3);
                mPostData.saveInBackground();
            }
        });
    }

    @Override
    protected void initView() {
        layoutInflater = LayoutInflater.from(this);

        if( mPostData != null ) {
            initUi();

            // Opening the page counts once; the increment is made locally and saved in the
            // background.
            mPostData.increment("click_num");
            mPostData.saveInBackground();
        }
    }

    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags, using |= to
     * set and &= ~ to clear.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defers all setup to the base class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the new Intent so later getIntent calls return it; the page is not rebuilt
        // here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the base teardown runs last.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
}
