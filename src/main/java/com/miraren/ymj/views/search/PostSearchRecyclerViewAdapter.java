/*
 * Binds each cloud record to a post cell. The cell shows an image sized to 7/24 of the screen
 * width, a shop name and icon picked by the shop_type index, and a title split on a |tdd| marker
 * into two lines. It also shows a tag for hurry or overseas items and a relative creation time.
 * onBindViewHolder runs the three setter helpers, then stores the record as the view's tag so a
 * click opens PostDetailActivity with it. getItemCount reads the public data list directly.
 */
package com.miraren.ymj.views.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.views.benefit.PostDetailActivity;

import java.util.Date;
import java.util.List;

public class PostSearchRecyclerViewAdapter extends RecyclerView.Adapter<PostSearchRecyclerViewAdapter.ViewHolder> {
    private Context mContext;
    public List<AVObject> data;

    public PostSearchRecyclerViewAdapter(Context context,List<AVObject> objects){
        this.mContext=context;
        this.data = objects;
    }

    protected void SetPostInfo(AVObject obj,ViewHolder holder){
        //设置店铺品牌
        TextView shopName=(TextView)holder.itemView.findViewById(R.id.shopName);
        Number shopType=obj.getNumber("shop_type");
        String shopNameStr="其他";
        // Only indexes inside the shopName array choose a name; a negative or out-of-range
        // shop_type leaves the default 其他. A looked-up 淘宝 is shown as 天猫.
        if(shopType.intValue()>-1 && shopType.intValue()<Tools.getInstance().shopName.length){
            shopNameStr=Tools.getInstance().shopName[shopType.intValue()];
            if(shopNameStr.equals("淘宝")){
                shopNameStr="天猫";
            }
        }
        shopName.setText(shopNameStr);
        //设置标题
        TextView postTitle=(TextView)holder.itemView.findViewById(R.id.postTitle);
        TextView postTitle2=(TextView)holder.itemView.findViewById(R.id.postTitle2);
        String title=obj.getString("title");
        String title_part2="";
        // Text after the first |tdd| goes to the second line and text before it to the first, so
        // "A|tdd|B" shows "A" and "B". The +5 skips the five marker characters. Without the
        // marker, the second line is set empty, which also clears text left in a recycled view.
        if(title.contains("|tdd|")){
            title_part2=title.substring(title.indexOf("|tdd|")+5);
            title=title.substring(0,title.indexOf("|tdd|"));
        }
        postTitle.setText(title);
        postTitle2.setText(title_part2);
        //设置全球购标签
        TextView itemTip=(TextView)holder.itemView.findViewById(R.id.item_tip);
        String itemRealUrl=obj.getString("real_item_url");
        // This checks only the first title part, since title was cut above, and it takes priority
        // over the overseas-domain check. Every branch sets visibility, so a recycled cell never
        // keeps an old tag; with no match the tag keeps its space but is hidden.
        if(title.contains("手慢无")) {
            itemTip.setVisibility(View.VISIBLE);
            itemTip.setText("手慢无");
            itemTip.setBackgroundColor(ContextCompat.getColor(this.mContext,R.color.red));
        }
        else if(itemRealUrl.contains("tmall.hk") || itemRealUrl.contains("jd.hk")
                || itemRealUrl.contains("gomehigo.hk") || itemRealUrl.contains("kaola.com")
                || itemRealUrl.contains("yunhou.com") || itemRealUrl.contains("fengqu.com")){
            itemTip.setVisibility(View.VISIBLE);
            itemTip.setText("全球购");
            itemTip.setBackgroundColor(ContextCompat.getColor(this.mContext,R.color.blue));
        }
        else{
            itemTip.setVisibility(View.INVISIBLE);
        }
    }

    protected void SetPostImageView(AVObject obj,ViewHolder holder,int position){
        //设置宝贝照片
        ImageView postImg=(ImageView)holder.itemView.findViewById(R.id.postImage);

        // The same 7/24 width goes into the image URL and into the square view size below. On a
        // 1080-pixel-wide screen, 1080*7/24 gives 315 pixels.
        String imageUrl=QiniuImageUtil.setInterlace(QiniuImageUtil.setWidth(obj.getString("image"),Tools.getInstance().screenWidth*7/24));

        Glide.with(mContext).load(imageUrl)
                .centerCrop()
                .into(postImg);
        int imgWidth=Tools.getInstance().screenWidth*7/24;
        ViewGroup.LayoutParams layoutParams = postImg.getLayoutParams();
        layoutParams.height = imgWidth;
        layoutParams.width = imgWidth;
        postImg.setLayoutParams(layoutParams);
        //设置店铺图标
        ImageView shopImg=(ImageView)holder.itemView.findViewById(R.id.shopImage);
        Number shopType=obj.getNumber("shop_type");
        // shopName's length bounds the shopIcon lookup too; out of range clears the drawable so a
        // recycled cell does not show the previous shop's icon.
        if(shopType.intValue()>-1 && shopType.intValue()<Tools.getInstance().shopName.length){
            shopImg.setImageResource(Tools.getInstance().shopIcon[shopType.intValue()]);
        }else{
            shopImg.setImageDrawable(null);
        }
    }

    protected void SetPlayNum(AVObject obj,ViewHolder holder){
        //设置创建时间
        Date date=obj.getCreatedAt();
        TextView postTimeView=(TextView)holder.itemView.findViewById(R.id.postTime);
        postTimeView.setText(TimeUtil.getDisplayTime(date));

        //设置播放次数
        Number playNum=obj.getNumber("click_num");
        TextView playNumView=(TextView)holder.itemView.findViewById(R.id.playNum);
        playNumView.setText(String.valueOf(playNum));

        // The click count is written and then hidden in the same bind.
        playNumView.setVisibility(View.INVISIBLE);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AVObject post=data.get(position);
        SetPostImageView(post,holder,position);
        SetPlayNum(post, holder);
        SetPostInfo(post, holder);
        final View mView=holder.mView;

        // The tag is refreshed on each bind, so the listener reads the record currently bound to
        // this view instead of a captured position.
        mView.setTag(post);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PostDetailActivity.class);
                intent.putExtra("postData", (AVObject) v.getTag());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.benefit_normal_cell, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;


        public ViewHolder(View view) {
            super(view);
            mView=view;

        }

    }
}
