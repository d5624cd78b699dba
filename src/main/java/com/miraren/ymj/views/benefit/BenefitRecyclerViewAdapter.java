/*
 * Feeds a RecyclerView whose first three rows are fixed headers (a banner, a menu and a count of
 * today's posts) and whose later rows each show one post from data. getItemViewType gives
 * positions 0, 1 and 2 their own view types and every later position type 3, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder sets up each header only while
 * its cached field (mBannerNet, menuGrid, updateNum) is still null, so each header's server query
 * or listener setup runs at most once per adapter. Post rows pass through SetPostImageView,
 * SetPlayNum and SetPostInfo in turn, then keep the post as the row's tag for the click handler.
 * The adapter is also the banner's image loader and reads imagesUrl, which the banner query fills.
 */
package com.miraren.ymj.views.benefit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.BuyUtil;
import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.views.rank.RankActivity;
import com.miraren.ymj.views.search.SearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Feed adapter in which the first three positions are fixed header rows (banner, menu, today's
 * count) and every later position is a post: position p shows data entry p - 3.
 */
public class BenefitRecyclerViewAdapter extends RecyclerView.Adapter<BenefitRecyclerViewAdapter.ViewHolder> implements XBanner.XBannerAdapter{
    /**
     * Used for Glide loads, colour lookups, text spans and starting activities.
     */
    private final Context mContext;
    /**
     * Shared with the caller by reference; rows read it by index, and the row count is its size
     * plus three.
     */
    public List<AVObject> data;

    /**
     * Null until row 0 is first bound; once set, it stops later binds of row 0 from querying the
     * server again.
     */
    private XBanner mBannerNet = null;
    /**
     * Filled only by the banner query callback, so it stays empty until the query returns.
     */
    private List<String> imagesUrl = new ArrayList<>();
    private List<String> bannerUrl = new ArrayList<>();
    /**
     * Cached count label of row 2; non-null means the count query has already been started.
     */
    private TextView updateNum = null;

    /**
     * Only checked for null, as the marker that the menu buttons already have their listeners.
     */
    private GridLayout menuGrid = null;

    /**
     * Keeps the caller's list itself, so later changes to it show after the RecyclerView is
     * notified.
     */
    public BenefitRecyclerViewAdapter(Context context, List<AVObject> mData) {
        this.mContext = context;
        this.data = mData;
    }

    /**
     * Holds only the row's root view; each bind looks up the child views by id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Type numbers come from getItemViewType: 0 banner, 1 menu, 2 count text, 3 post.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.benefit_banner_cell, parent, false);
        }
        else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.benefit_menu_cell, parent, false);
        }
        else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.benefit_text_cell, parent, false);
        }
        else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.benefit_normal_cell, parent, false);
        }

        return new ViewHolder(view);
    }

    /**
     * Fills the time label from the post's createdAt through TimeUtil.getDisplayTime, and fills
     * the click count label.
     */
    protected void SetPlayNum(AVObject postData, ViewHolder viewHolder) {
        TextView postTimeText = (TextView) viewHolder.itemView.findViewById(R.id.postTime);
        Date createTime = postData.getCreatedAt();
        postTimeText.setText(TimeUtil.getDisplayTime(createTime));

        TextView playNumText = (TextView) viewHolder.itemView.findViewById(R.id.playNum);
        Number num = postData.getNumber("click_num");
        playNumText.setText(String.valueOf(num));
        // INVISIBLE hides the count but keeps its space in the row layout.
        playNumText.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the post image into a square view whose side is 7/24 of the screen width; postIndex is
     * not read here.
     */
    protected void SetPostImageView(AVObject postData, ViewHolder viewHolder, int postIndex) {
        ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.postImage);

        String imageUrl = postData.getString("image");
        // The URL gets the same width figure the view is sized to below, then passes through
        // setInterlace.
        imageUrl = QiniuImageUtil.setWidth(imageUrl, Tools.getInstance().screenWidth * 7 / 24);
        imageUrl = QiniuImageUtil.setInterlace(imageUrl);

        Glide.with(mContext).load(imageUrl).centerCrop().into(imageView);
        // Multiplying before dividing keeps the result: with screenWidth 1080, 1080 * 7 / 24 =
        // 315, whereas 7 / 24 in integers would be 0.
        int viewWidth = Tools.getInstance().screenWidth * 7 / 24;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = viewWidth;
        params.width = viewWidth;
        imageView.setLayoutParams(params);

        ImageView shopIcon = (ImageView) viewHolder.itemView.findViewById(R.id.shopImage);
        Number shop_type = postData.getNumber("shop_type");
        // Only types from 0 to shopName.length-1 set an icon; other values clear it.
        if (shop_type.intValue() > -1 && shop_type.intValue() < Tools.getInstance().shopName.length) {
            shopIcon.setImageResource(Tools.getInstance().shopIcon[shop_type.intValue()]);
        } else {
            shopIcon.setImageDrawable(null);
        }
    }

    /**
     * Sets the shop label, splits the title into two lines and chooses the tag chip for one post.
     */
    protected void SetPostInfo(AVObject postData, ViewHolder viewHolder) {
        Number shop_type = postData.getNumber("shop_type");

        // Used when shop_type is outside the shopName table; inside it, the table name is used,
        // with one table name swapped for another label.
        String shopName = "其他";
        if (shop_type.intValue() > -1 && shop_type.intValue() < Tools.getInstance().shopName.length) {
            shopName = Tools.getInstance().shopName[shop_type.intValue()];
            if (shopName.equals("淘宝"))
                shopName = "天猫";
        }
        TextView shopNameText = (TextView) viewHolder.itemView.findViewById(R.id.shopName);
        shopNameText.setText(shopName);

        // Example: "A|tdd|B" gives title1 "A" and title2 "B"; the + 5 skips the five-character
        // marker. Without the marker, title2 stays empty.
        String title1 = postData.getString("title");
        String title2 = "";
        if(title1.contains("|tdd|")) {
            title2 = title1.substring(title1.indexOf("|tdd|") + 5);
            title1 = title1.substring(0, title1.indexOf("|tdd|"));
        }
        TextView postTitle1 = (TextView) viewHolder.itemView.findViewById(R.id.postTitle);
        postTitle1.setText(title1);
        TextView postTitle2 = (TextView) viewHolder.itemView.findViewById(R.id.postTitle2);
        postTitle2.setText(title2);

        // The title check comes first, so a matching title gets the red chip even when the URL
        // would match the blue one; only title1, the part before the marker, is searched.
        TextView specialText = (TextView) viewHolder.itemView.findViewById(R.id.item_tip);
        String itemUrl = postData.getString("real_item_url");

        if(title1.contains("手慢无")){
            specialText.setVisibility(View.VISIBLE);
            specialText.setText("手慢无");
            specialText.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));
        }
        else if(itemUrl.contains("tmall.hk") || itemUrl.contains("jd.hk") || itemUrl.contains("gomehigo.hk")
                 || itemUrl.contains("kaola.com") || itemUrl.contains("yunhou.com") || itemUrl.contains("fengqu.com")){
            specialText.setVisibility(View.VISIBLE);
            specialText.setText("全球购");
            specialText.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue));
        }
        else{
            // INVISIBLE rather than GONE keeps the chip's space, so rows line up whether or not a
            // tag shows.
            specialText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches on position: 0, 1 and 2 are the headers, set up once each; any higher position
     * binds post position - 3.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            // The banner query starts only on the first bind of row 0.
            if(mBannerNet == null) {
                mBannerNet = (XBanner) holder.itemView.findViewById(R.id.banner_1);
                //从服务器获取图片链接数据
                AVQuery<AVObject> query = new AVQuery<>("banner");
                // Runs when the "banner" query returns; list is null or empty when the query fails
                // or finds nothing, and then the two fallback pairs are used.
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        // imagesUrl and bannerUrl are appended in step, so banner page i opens the
                        // link for image i.
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                imagesUrl.add(list.get(i).getString("pic"));
                                bannerUrl.add(list.get(i).getString("url"));
                            }
                        } else {//服务器没数据的情况下使用默认图片地址
                            imagesUrl.add("http://static.deals.example/taobao20161212.jpg");
                            imagesUrl.add("http://static.deals.example/hongbao20161212.jpg");
                            bannerUrl.add("https://s.click.taobao.com/t?e=m%3D2%26s%3Dhddg6Dw5mMEcQipKwQzePCperVdZeJviLKpWJ%2Bin0XJRAdhuF14FMUYagaYDNlSN8sviUM61dt3cH844YdFwQaXvF8kKnbwBvJR6fs3s7d0Lh2t2czZRVxHJ78PDmXo%2BAxc0jmyvuehAFEHVckI7bxFghmE7WwNEu97HwY%2Bz27Mj5Wjhls5eJBVeXn1AArwNKGEACWl7zk8BWSpwTjCYyV2RR8Jjxtmata7r6i3SNA9P43bcTw0fUQjHW3cVFfgDsmYMWDUBQpg1zANuoYN5TcFfmN98RDLHjttAdS2QFnpXbw5pv%2BrfRz2l4PysJx%2FP");
                            bannerUrl.add("https://s.click.taobao.com/HBafxKx");
                        }
                        // Called only after both lists are filled, so loadBanner and the click
                        // listener always have matching entries.
                        mBannerNet.setData(imagesUrl,null);

                        //根据图片比例设定Banner的高度
                        ViewGroup.LayoutParams params = mBannerNet.getLayoutParams();
                        // Height is 3/8 of screen width: with 1080, 1080 * 3 / 8.0 = 405.0, cast
                        // to 405.
                        params.height = (int) (Tools.getInstance().screenWidth * 3 / 8.0);
                        mBannerNet.setLayoutParams(params);

                        //设置图片加载器
                        mBannerNet.setmAdapter(BenefitRecyclerViewAdapter.this);

                        //点击事件
                        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
                            @Override
                            public void onItemClick(XBanner banner, int position) {
                                // position indexes bannerUrl, kept parallel with imagesUrl, so a
                                // page opens the link stored with its image.
                                BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity,bannerUrl.get(position));
                            }
                        });
                    }
                });
            }
        } else if (position == 1) { //菜单
            // The menu buttons get their listeners only on the first bind of row 1.
            if(menuGrid == null) {
                menuGrid = (GridLayout) holder.itemView.findViewById(R.id.GridLayout);
                ImageButton jiukuai = (ImageButton) holder.itemView.findViewById(R.id.jiukuai);
                jiukuai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the main activity to tab 2; the next button switches to tab 1.
                        Tools.getInstance().mMainActivity.setCurrentTab(2);
                    }
                });
                ImageButton quan = (ImageButton) holder.itemView.findViewById(R.id.taoquan);
                quan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.getInstance().mMainActivity.setCurrentTab(1);
                    }
                });
                ImageButton search = (ImageButton) holder.itemView.findViewById(R.id.cat);
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens SearchActivity with extra "type" set to 0; the rank button below
                        // opens RankActivity with no extras.
                        Intent intent = new Intent(mContext, SearchActivity.class);
                        intent.putExtra("type", 0);
                        mContext.startActivity(intent);
                    }
                });

                ImageButton rank = (ImageButton) holder.itemView.findViewById(R.id.rank);
                rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RankActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else if (position == 2) { //文字，已更新多少条信息
            // The count query starts only on the first bind of row 2.
            if(updateNum == null) {
                updateNum = (TextView) holder.itemView.findViewById(R.id.update_num);
                //找到今日0点的时间
                Date dt = new Date();
                // Hour, minute and second are zeroed, but the current milliseconds stay; e.g.
                // 14:30:12.345 becomes 00:00:00.345 today.
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                AVQuery query = new AVQuery("post");
                // Strictly greater, so only posts created after that instant are counted.
                query.whereGreaterThan("createdAt", c.getTime());
                query.countInBackground(new CountCallback() {
                    public void done(int count, AVException e) {
                        if (e == null) {
                            String msg = "今日已更新"+count+"条优惠信息";
                            SpannableString ss = new SpannableString(msg);
                            // Index 5 is the length of the text before the number, and the span
                            // covers its digits: count 42 colours characters 5 to 7.
                            ss.setSpan(new TextAppearanceSpan(mContext, R.style.redtext),5,5+String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            updateNum.setText(ss);
                        }
                        else {
                            SpannableString ss = new SpannableString("今日已更新0条优惠信息");
                            ss.setSpan(new TextAppearanceSpan(mContext, R.style.redtext),5,5+String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            updateNum.setText(ss);
                        }
                    }
                });
            }
        } else {  //正常商品信息
            // Position 3 shows data[0], position 4 data[1], and so on.
            final AVObject curData = data.get(position - 3);
            //商品主图
            SetPostImageView(curData, holder, position);
            //商品点击数和更新时间
            SetPlayNum(curData, holder);
            //商品标题和商品信息
            SetPostInfo(curData, holder);

            // The click handler reads the post from the tag rather than a captured variable, so a
            // recycled row opens the post it shows now.
            holder.mView.setTag(curData);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    // Passed as a Parcelable under "postData", the key PostDetailActivity reads.
                    intent.putExtra("postData", (AVObject) v.getTag());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The three header rows always exist, so an empty data list still gives 3 rows.
        return data.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first three positions differ; every later position shares the post layout and
        // its recycled views.
        int type;
        if (position == 0)
            type = 0;
        else if (position == 1)
            type = 1;
        else if (position == 2)
            type = 2;
        else
            type = 3;

        return type;
    }

    /**
     * XBanner calls this for each page; the view is cast to ImageView and cropped to fill the
     * banner.
     */
    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position indexes imagesUrl, which the banner query callback fills before setmAdapter is
        // called.
        Glide.with(mContext).load(imagesUrl.get(position)).into((ImageView)view);
    }
}
