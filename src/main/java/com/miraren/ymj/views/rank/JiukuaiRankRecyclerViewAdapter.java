/*
 * Binds each item to a jiukuai_normal_cell tile: a square image half the screen width, the title,
 * a price whose currency sign is styled apart from the digits, a colored "No.n" rank label and a
 * shop icon chosen from the item URL. onBindViewHolder runs the image helper and then the text
 * helper, and stores the item as the row's tag. A tap opens the item URL through
 * BuyUtil.ShowDetailByUrl with Tools' mMainActivity. It then adds 1 to the item's click_num and
 * saves it in the background, which feeds the click ranking that JiukuaiRankFragment queries.
 */
package com.miraren.ymj.views.rank;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.BuyUtil;
import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.Tools;

import java.util.List;

public class JiukuaiRankRecyclerViewAdapter extends RecyclerView.Adapter<JiukuaiRankRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * When set, Glide loads are tied to this fragment; otherwise mContext is used.
     */
    private Fragment mFragment;
    /**
     * The fragment's own list, read through getItemCount and onBindViewHolder.
     */
    public List<AVObject> data;

    public JiukuaiRankRecyclerViewAdapter(Context mContext, Fragment mFragment, List<AVObject> data) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.data = data;
    }

    protected void SetDiscountInfo(AVObject discountData, ViewHolder holder, int position) {
        // 设置标题
        String itemTitle = discountData.getString("title");
        TextView itemTitleView = (TextView) holder.itemView.findViewById(R.id.itemTitle);
        itemTitleView.setText(itemTitle);

        // 设置价格
        String itemPrice = String.valueOf(discountData.getNumber("price"));
        itemPrice = "￥" + itemPrice;
        SpannableString ss = new SpannableString(itemPrice);
        // The span starts at index 1, so the currency sign keeps the view's default style and only
        // the digits get priceTextStyle: a price of 9.9 gives "￥9.9" with "9.9" styled. A missing
        // price yields "￥null".
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.priceTextStyle), 1, itemPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView itemPriceView = (TextView) holder.itemView.findViewById(R.id.discount_price);
        itemPriceView.setText(ss);

        TextView itemTipView = (TextView) holder.itemView.findViewById(R.id.newTip);
        // Here the text color changes rather than the background, and every branch sets one so a
        // recycled tile drops its earlier color. Positions 0 to 2 get red, primary and orange, and
        // the rest get gray.
        if (position == 0) {
            itemTipView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        } else if (position == 1) {
            itemTipView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (position == 2) {
            itemTipView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        } else {
            itemTipView.setTextColor(ContextCompat.getColor(mContext, R.color.uvv_gray));
        }

        itemTipView.setVisibility(View.VISIBLE);
        // The zero-based position plus one, so position 0 reads "No.1".
        itemTipView.setText("No." + String.valueOf(position + 1));
        itemTipView.setTextSize(15);

        String itemUrl = discountData.getString("real_item_url");
        // URLs containing this marker get the Taobao icon, every other row the Tmall one.
        ImageView shopImageView = (ImageView) holder.itemView.findViewById(R.id.shopImage);
        shopImageView.setImageResource(itemUrl.contains("taobao") ? R.drawable.taobaoico : R.drawable.tmallico);
    }

    protected void SetPostImageView(AVObject discountData, ViewHolder holder, int position) {
        ImageView itemImageView = (ImageView) holder.itemView.findViewById(R.id.itemImage);
        String itemImageUrl = discountData.getString("image");
        // Half the screen width in integer pixels, e.g. 1080 / 2 = 540, which matches the
        // two-column grid and the view size set below.
        itemImageUrl = QiniuImageUtil.setWidth(itemImageUrl, Tools.getInstance().screenWidth / 2);
        itemImageUrl = QiniuImageUtil.setInterlace(itemImageUrl);

        // With the fragment, Glide pauses or clears the load along with the fragment's lifecycle.
        if (mFragment != null) {
            Glide.with(mFragment).load(itemImageUrl).centerCrop().into(itemImageView);
        } else {
            Glide.with(mContext).load(itemImageUrl).centerCrop().into(itemImageView);
        }

        // 图片宽高都设为屏幕宽度的一半
        int postSize = Tools.getInstance().screenWidth / 2;
        ViewGroup.LayoutParams lp = itemImageView.getLayoutParams();
        lp.height = postSize;
        lp.width = postSize;
        itemImageView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        AVObject discountData = data.get(position);
        SetPostImageView(discountData, holder, position);
        SetDiscountInfo(discountData, holder, position);

        // Set the item layout on click listener.
        View mView = holder.mView;
        mView.setTag(discountData);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken from the tag so the click acts on the item bound to this view when the
                // click happens.
                AVObject discountData = (AVObject) view.getTag();

                BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity, discountData.getString("real_item_url"));

                // Changes the local object and saves it, so the ranking reflects the new count
                // after the next refresh query.
                discountData.increment("click_num", 1);
                discountData.saveInBackground();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the tile itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiukuai_normal_cell, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}
