/*
 * Binds discount_item records to rank cells. Each cell shows a square poster, a shop icon, the
 * title, the discounted price, the coupon value and a "No.n" badge, plus buttons that open the
 * coupon or item page. The adapter keeps the caller's list by reference, so the fragment fills
 * that list and then calls notifyDataSetChanged. onBindViewHolder takes the record at the position
 * and hands it to SetPostImageView and SetDiscountInfo. Every click handler opens a page, then
 * increments click_num by 1 and saves in the background, the same field the ranking query sorts
 * by.
 */
package com.miraren.ymj.views.rank;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.BuyUtil;
import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.views.home.MainActivity;

import java.util.List;

public class QuanRankRecyclerViewAdapter extends RecyclerView.Adapter<QuanRankRecyclerViewAdapter.ViewHolder> {


    /**
     * The list is held by reference and not copied, so getItemCount and onBindViewHolder always
     * read its current contents.
     */
    public List<AVObject> data;
    private Context mContext;


    public QuanRankRecyclerViewAdapter(Context context, List<AVObject> objects) {
        this.mContext = context;
        this.data = objects;
    }

    protected void SetDiscountInfo(final AVObject discountItem, QuanRankRecyclerViewAdapter.ViewHolder viewHolder, int position) {


        String postTitleString = discountItem.getString("title");
        TextView postTitleTextView = (TextView) viewHolder.itemView.findViewById(R.id.postTitle);
        postTitleTextView.setText(postTitleString);

        // The span offsets assume the fixed two-character "￥ " prefix. For a price of 19.9 the
        // text is "￥ 19.9 券后价", and priceTextStyle covers indices 2 to 6, which is just the price
        // digits.
        String priceText = String.valueOf(discountItem.getNumber("discount_price"));
        SpannableString ss = new SpannableString("￥ " + priceText + " 券后价");
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.priceTextStyle), 2, priceText.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView postTitle2TextView = (TextView) viewHolder.itemView.findViewById(R.id.postTitle2);
        postTitle2TextView.setText(ss);

        String quanBtnText = "领      " + String.valueOf(discountItem.getInt("quan_price")) + "元券";
        Button quanBtn = (Button) viewHolder.itemView.findViewById(R.id.quanBtn);
        quanBtn.setText(quanBtnText);
        // Each button carries its record as a tag, and the listener reads it back from the clicked
        // view, so the handler acts on the record bound to that view at click time.
        quanBtn.setTag(discountItem);


        quanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVObject tempDiscountItem = (AVObject) v.getTag();
                // Coupon clicks open quan_url through the main activity held by Tools. The
                // increment and save come after that call, raising the item's rank for later
                // queries.
                BuyUtil.ShowTaobaoDetailByQuanUrl(Tools.getInstance().mMainActivity, tempDiscountItem.getString("quan_url"));
                tempDiscountItem.increment("click_num", 1);
                tempDiscountItem.saveInBackground();
            }
        });

        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.create_time);
        // The badge colour marks the rank: positions 0, 1 and 2 get red, primary and orange, and
        // every later position gets gray. The text is 1-based, so position 0 reads "No.1".
        if (position == 0) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        } else if (position == 1) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (position == 2) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.uvv_gray));
        }

        // Visibility and text size are set on every bind because recycled cells reuse the same
        // TextView.
        textView.setVisibility(View.VISIBLE);
        textView.setText("No." + String.valueOf(position + 1));
        textView.setTextSize(15);

        Button buyBtn = (Button) viewHolder.itemView.findViewById(R.id.buyBtn);
        buyBtn.setTag(discountItem);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVObject tempDiscountItem = (AVObject) v.getTag();
                // The buy button opens real_item_url rather than the coupon link, but counts the
                // click the same way.
                BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity, tempDiscountItem.getString("real_item_url"));
                tempDiscountItem.increment("click_num", 1);
                tempDiscountItem.saveInBackground();
            }
        });

        // The second coupon button repeats quanBtn's behaviour for the same record.
        Button quanBtn2 = (Button) viewHolder.itemView.findViewById(R.id.quanBtn2);
        quanBtn2.setTag(discountItem);

        quanBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVObject tempDiscountItem = (AVObject) v.getTag();
                BuyUtil.ShowTaobaoDetailByQuanUrl(Tools.getInstance().mMainActivity, tempDiscountItem.getString("quan_url"));
                tempDiscountItem.increment("click_num", 1);
                tempDiscountItem.saveInBackground();
            }
        });

    }

    protected void SetPostImageView(AVObject discountItem, QuanRankRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        ImageView posterImageView = (ImageView) viewHolder.itemView.findViewById(R.id.postImage);
        // The image is requested at a third of the screen width by passing the image URL through
        // QiniuImageUtil.setWidth and then setInterlace; Glide loads the result center-cropped.
        String imgUrl = QiniuImageUtil.setInterlace(QiniuImageUtil.setWidth(discountItem.getString("image"), Tools.getInstance().screenWidth / 3));
        Glide.with(mContext).load(imgUrl).centerCrop().into(posterImageView);

        // The view is forced square at that same width; a 1080 px screen gives 360 x 360.
        int imgViewHW = Tools.getInstance().screenWidth / 3;
        ViewGroup.LayoutParams params = posterImageView.getLayoutParams();
        params.height = imgViewHW;
        params.width = imgViewHW;
        posterImageView.setLayoutParams(params);

        String requestUrl = discountItem.getString("real_item_url");

        // Only item URLs containing "taobao" get the Taobao shop icon; the others get Tmall's.
        ImageView shopImg = (ImageView) viewHolder.itemView.findViewById(R.id.shopImage);
        shopImg.setImageResource(requestUrl.contains("taobao") ? R.drawable.taobaoico : R.drawable.tmallico);
    }


    @Override
    public int getItemCount() {
        // This reflects the shared list's current size, so it stays zero until the fragment's
        // first query fills the list.
        return this.data.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final AVObject object = data.get(position);
        SetPostImageView(object, holder, position);
        SetDiscountInfo(object, holder, position);

        // A tap anywhere on the cell opens real_item_url using mContext, whereas the buttons use
        // Tools.getInstance().mMainActivity.
        holder.mView.setTag(object);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AVObject tempDiscountItem = (AVObject) v.getTag();
                BuyUtil.ShowDetailByUrl(mContext, tempDiscountItem.getString("real_item_url"));
                tempDiscountItem.increment("click_num", 1);
                tempDiscountItem.saveInBackground();

            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the single quan_normal_cell layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quan_normal_cell, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Holds only the root view; SetDiscountInfo and SetPostImageView look up the child views with
     * findViewById on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }


}
