/*
 * Binds each ranked post to a benefit_normal_cell row: a square thumbnail sized to 7/24 of the
 * screen width, a shop icon and name, a title split over two lines, the post time, and a colored
 * "No.n" rank badge. The adapter reads the fragment's list by reference, so getItemCount and
 * onBindViewHolder reflect its current contents after notifyDataSetChanged. onBindViewHolder calls
 * the image, time/count and text helpers in turn. It then stores the post as the row's tag, so a
 * tap opens PostDetailActivity with that post under the key "postData".
 */
package com.miraren.ymj.views.rank;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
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

public class BenefitRankRecyclerViewAdapter extends RecyclerView.Adapter<BenefitRankRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private Fragment mFragment;
    /**
     * Same list instance as the fragment's data field; nothing in this adapter modifies it.
     */
    public List<AVObject> data;

    public BenefitRankRecyclerViewAdapter(Context mContext, Fragment mFragment, List<AVObject> data) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.data = data;
    }

    protected void SetPlayNum(AVObject post, ViewHolder holder) {
        // 设置帖子时间
        Date postDate = post.getCreatedAt();
        TextView postTime = (TextView) holder.itemView.findViewById(R.id.postTime);
        // Shows the creation time as formatted by TimeUtil.getDisplayTime.
        postTime.setText(TimeUtil.getDisplayTime(postDate));
        // 设置点击数
        Number selectionNum = post.getNumber("click_num");
        TextView selectionNumView = (TextView) holder.itemView.findViewById(R.id.playNum);
        // String.valueOf turns a missing click_num into the text "null".
        selectionNumView.setText(String.valueOf(selectionNum));
        // INVISIBLE keeps the view's space in the layout, so the row keeps its shape while the
        // count is not shown.
        selectionNumView.setVisibility(View.INVISIBLE);
    }

    protected void SetPostImageView(AVObject post, ViewHolder holder, int position) {
        ImageView postImageView = (ImageView) holder.itemView.findViewById(R.id.postImage);
        String postImageUrl = post.getString("image");
        // The requested width uses the same integer computation as the view size set below: on a
        // 1080 px wide screen, 1080 * 7 / 24 = 315 px.
        postImageUrl = QiniuImageUtil.setWidth(postImageUrl, Tools.getInstance().screenWidth * 7 / 24);
        postImageUrl = QiniuImageUtil.setInterlace(postImageUrl);

        Glide.with(mContext).load(postImageUrl).centerCrop().into(postImageView);

        // 图片宽高都设为屏幕宽度的7/24
        int postSize = Tools.getInstance().screenWidth * 7 / 24;
        ViewGroup.LayoutParams lp = postImageView.getLayoutParams();
        lp.height = postSize;
        lp.width = postSize;
        postImageView.setLayoutParams(lp);

        ImageView shopImageView = (ImageView) holder.itemView.findViewById(R.id.shopImage);
        Number shopType = post.getNumber("shop_type");
        // The bound comes from shopName but the index goes into shopIcon, so the two arrays need
        // matching lengths. An out-of-range type clears any icon left on a recycled row.
        if (shopType.intValue() > -1 && shopType.intValue() < Tools.getInstance().shopName.length) {
            shopImageView.setImageResource(Tools.getInstance().shopIcon[shopType.intValue()]);
        } else {
            shopImageView.setImageDrawable(null);
        }
    }

    protected void SetPostInfo(AVObject post, ViewHolder holder, int position) {
        // 设置店铺信息
        Number shopType = post.getNumber("shop_type");
        String shopName = "其他";
        // Types outside the shopName table fall back to the default label, and one specific table
        // entry is shown under a different name.
        if (shopType.intValue() > -1 && shopType.intValue() < Tools.getInstance().shopName.length) {
            shopName = Tools.getInstance().shopName[shopType.intValue()];
            if (shopName.equals("淘宝")) {
                shopName = "天猫";
            }
        }
        TextView shopNameView = (TextView) holder.itemView.findViewById(R.id.shopName);
        shopNameView.setText(shopName);

        // 设置标题信息
        String postTitle = post.getString("title");
        String postTitle2 = "";
        // Only the first "|tdd|" counts, and the 5 in +5 is the marker's length. "Sale|tdd|Free
        // shipping" gives "Sale" and "Free shipping", while a title without the marker leaves the
        // second line empty.
        if (postTitle.contains("|tdd|")) {
            postTitle2 = postTitle.substring(postTitle.indexOf("|tdd|") + 5);
            postTitle = postTitle.substring(0, postTitle.indexOf("|tdd|"));
        }

        TextView postTitleView = (TextView) holder.itemView.findViewById(R.id.postTitle);
        postTitleView.setText(postTitle);
        postTitleView = (TextView) holder.itemView.findViewById(R.id.postTitle2);
        postTitleView.setText(postTitle2);

        TextView topHint = (TextView) holder.itemView.findViewById(R.id.item_tip);
        // Every branch sets a color because a recycled row would otherwise keep the badge color of
        // an earlier position: rows 0, 1 and 2 get red, primary and orange, and all others get
        // gray.
        if (position == 0) {
            topHint.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        } else if (position == 1) {
            topHint.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (position == 2) {
            topHint.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
        } else {
            topHint.setBackgroundColor(ContextCompat.getColor(mContext, R.color.uvv_gray));
        }

        topHint.setVisibility(View.VISIBLE);
        // Positions are zero-based, so the fifth row (position 4) reads "No.5".
        topHint.setText("No." + String.valueOf(position + 1));
        topHint.setTextSize(15);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        AVObject post = data.get(position);
        SetPostImageView(post, holder, position);
        SetPlayNum(post, holder);
        SetPostInfo(post, holder, position);

        // Set the item layout on click listener.
        View mView = holder.mView;
        // The click handler reads the post from the tag when the click happens rather than
        // capturing it from this bind.
        mView.setTag(post);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("postData", (AVObject) view.getTag());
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

    /**
     * Keeps the row's root view; the helpers look up the child views on itemView at each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}
