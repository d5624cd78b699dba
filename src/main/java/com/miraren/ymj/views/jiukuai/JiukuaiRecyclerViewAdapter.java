/*
 * Binds jiukuai_item records to grid cells. Each cell shows a square image sized to half the
 * screen width, the title, a price whose number is styled, a marker shown only for items created
 * on today's date, and a shop icon chosen by the item URL. The list is the one the owning fragment
 * mutates, so getItemCount follows its changes after a notify. Tapping a cell opens the item URL
 * through BuyUtil and increments and saves click_num.
 */
package com.miraren.ymj.views.jiukuai;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JiukuaiRecyclerViewAdapter extends RecyclerView.Adapter<JiukuaiRecyclerViewAdapter.ViewHolder> {
    //data
    public List<AVObject> data;
    private Context mContext;
    /**
     * When set, Glide is started with the fragment, so image loads follow the fragment's
     * lifecycle; otherwise, the context is used.
     */
    private Fragment mFragment;
    //construct function

    public JiukuaiRecyclerViewAdapter(Context mContext,Fragment mFragment,List<AVObject> data) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.data = data;
    }




    protected void SetDiscountInfo(AVObject discountInfo, ViewHolder viewHolder) {
        String title = discountInfo.getString("title");
        TextView titleTextView = (TextView) viewHolder.itemView.findViewById(R.id.itemTitle);
        titleTextView.setText(title);

        String discount_price = String.valueOf(discountInfo.getNumber("price"));
        String priceText = "￥"+discount_price;
        SpannableString spanString = new SpannableString(priceText);
        // The span runs from index 1 to the price length plus 1, covering only the digits after
        // the ￥ sign: for "￥9.9" it styles indices 1 to 4, which is "9.9".
        spanString.setSpan(new TextAppearanceSpan(mContext, R.style.priceTextStyle), 1, discount_price.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView discountTextView = (TextView) viewHolder.itemView.findViewById(R.id.discount_price);
        discountTextView.setText(spanString);


        Date createTime = discountInfo.getCreatedAt();
        TextView newTipTextView = (TextView) viewHolder.itemView.findViewById(R.id.newTip);

        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTime(createTime);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());

        int thisYear = todayCalendar.get(Calendar.YEAR);
        int createYear = createCalendar.get(Calendar.YEAR);
        int thisMonth = todayCalendar.get(Calendar.MONTH);
        int createMonth = createCalendar.get(Calendar.MONTH);
        int thisDay = todayCalendar.get(Calendar.DATE);
        int createDay = createCalendar.get(Calendar.DATE);

        // Compares calendar fields in the device's default time zone. An item created at 23:59
        // yesterday is not marked, even a minute later. INVISIBLE keeps the marker's space, so
        // cell layout does not shift.
        if (thisYear == createYear && thisMonth == createMonth && thisDay == createDay ) {
            newTipTextView.setVisibility(View.VISIBLE);
        } else {
            newTipTextView.setVisibility(View.INVISIBLE);
        }


        String real_item_url = discountInfo.getString("real_item_url");


        ImageView shopImageView = (ImageView) viewHolder.itemView.findViewById(R.id.shopImage);
        // Any URL containing "taobao" gets the taobao icon; every other URL gets the tmall one.
        shopImageView.setImageResource(real_item_url.contains("taobao") ? R.drawable.taobaoico : R.drawable.tmallico);


    }

    protected void SetPostImageView(AVObject jiukuai_item, ViewHolder viewHolder, int position) {

        ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.itemImage);
        String imageUrl = jiukuai_item.getString("image");

        // The image URL is built for half the screen width, the same size the view is given below.
        imageUrl = QiniuImageUtil.setWidth(imageUrl, Tools.getInstance().screenWidth / 2);
        imageUrl = QiniuImageUtil.setInterlace(imageUrl);
        if(mFragment != null) {
            Glide.with(mFragment)
                    .load(imageUrl)
                    .centerCrop()
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(imageUrl)
                    .centerCrop()
                    .into(imageView);
        }
        // The view is sized square on every bind, because recycled holders arrive with old params:
        // a width of 1080 gives 540 by 540.
        int newHeight = Tools.getInstance().screenWidth / 2;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = newHeight;
        params.width = newHeight;
        imageView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final AVObject discountInfo = data.get(position);

        SetPostImageView(discountInfo, viewHolder, position);

        SetDiscountInfo(discountInfo, viewHolder);

        final View view = viewHolder.mView;
        // The listener reads the record from the tag, so it always acts on the item most recently
        // bound to this view.
        view.setTag(discountInfo);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                AVObject jiukuai = (AVObject) view.getTag();
                BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity, jiukuai.getString("real_item_url"));
                // The click count is changed on the local object and then saved in the background,
                // with no result handling.
                jiukuai.increment("click_num",1);
                jiukuai.saveInBackground();
            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiukuai_normal_cell, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Only the root view is kept; child views are looked up with findViewById on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }


    }
}
