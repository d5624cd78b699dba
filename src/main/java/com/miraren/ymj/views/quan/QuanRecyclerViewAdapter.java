/*
 * Binds discount_item cloud objects to quan_normal_cell rows. Each row gets a square image a third
 * of the screen wide, the title, a styled discount price, the coupon amount, the creation time and
 * a shop icon. Two coupon buttons open quan_url; the buy button and the whole row open
 * real_item_url. Every tap also increments click_num on the object and saves it in the background.
 * Each clickable view stores its bound object as a tag, so listeners act on whatever object the
 * recycled view currently shows.
 */
package com.miraren.ymj.views.quan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;

import java.util.List;

public class QuanRecyclerViewAdapter extends RecyclerView.Adapter<QuanRecyclerViewAdapter.ViewHolder> {
	private Context mContext;
	/**
	 * The same list instance the fragment fills, so its changes appear after notifyDataSetChanged.
	 */
	public List<AVObject> data;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Keeps no child view references, so every bind looks up its children with findViewById.
		 */
		public final View mView;

		public ViewHolder(View view) {
			super(view);
			mView = view;

		}
	}

	protected void SetDiscountInfo(AVObject theObj, ViewHolder holder) {

		String postTitle = theObj.getString("title");
		TextView postTitleTextView = (TextView) holder.itemView.findViewById(R.id.postTitle);
		postTitleTextView.setText(postTitle);

		// discount_price
		String price_str = String.valueOf(theObj.getNumber("discount_price"));
		String textstr = "￥ " + price_str + " 券后价";

		SpannableString sp = new SpannableString(textstr);
		sp.setSpan(new TextAppearanceSpan(mContext, R.style.priceTextStyle), 2, 2 + price_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView postTitleTextView2 = (TextView) holder.itemView.findViewById(R.id.postTitle2);
		postTitleTextView2.setText(sp);

		String quan_num_str = "领      " + String.valueOf(theObj.getInt("quan_price")) + "元券";
		// 领券按钮
		Button quanBtn = (Button) holder.itemView.findViewById(R.id.quanBtn);
		quanBtn.setText(quan_num_str);
		// The tag is replaced on every bind, so a recycled button acts on its current object.
		quanBtn.setTag(theObj);
		quanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVObject tag = (AVObject) v.getTag();
				BuyUtil.ShowTaobaoDetailByQuanUrl(Tools.getInstance().mMainActivity, tag.getString("quan_url"));
				// The increment is applied locally and saved asynchronously with no callback, so a
				// failed save goes unreported.
				tag.increment("click_num", 1);
				tag.saveInBackground();
			}
		});

		Button quanBtn2 = (Button) holder.itemView.findViewById(R.id.quanBtn2);
		quanBtn2.setTag(theObj);
		quanBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVObject tag = (AVObject) v.getTag();
				BuyUtil.ShowTaobaoDetailByQuanUrl(Tools.getInstance().mMainActivity, tag.getString("quan_url"));
				tag.increment("click_num", 1);
				tag.saveInBackground();
			}
		});

		TextView create_time_text = (TextView) holder.itemView.findViewById(R.id.create_time);
		// A black background at alpha 150 keeps the time readable over the image; the added spaces
		// pad the text.
		create_time_text.setBackgroundColor(Color.argb(150, 0, 0, 0));
		create_time_text.setText(" " + TimeUtil.getDisplayTime(theObj.getCreatedAt()) + " ");
		
		Button buyBtn = (Button) holder.itemView.findViewById(R.id.buyBtn);
		buyBtn.setTag(theObj);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVObject tag = (AVObject) v.getTag();
				BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity, tag.getString("real_item_url"));
				tag.increment("click_num", 1);
				tag.saveInBackground();
			}
		});
	}

	protected void SetPostImageView(AVObject theObj, ViewHolder holder, int position) {
		ImageView postImageView = (ImageView) holder.itemView.findViewById(R.id.postImage);

		// Example: a screen width of 1080 requests an image 360 wide and sizes the view 360 by
		// 360.
		String imageUrl = QiniuImageUtil.setWidth(theObj.getString("image"), Tools.getInstance().screenWidth.intValue() / 3);
		imageUrl = QiniuImageUtil.setInterlace(imageUrl);
		Glide.with(mContext).load(imageUrl).centerCrop().into(postImageView);

		int img_width = Tools.getInstance().screenWidth.intValue() / 3;
		ViewGroup.LayoutParams lp = postImageView.getLayoutParams();
		lp.height = img_width;
		lp.width = img_width;
		postImageView.setLayoutParams(lp);

		final String shopUrl = theObj.getString("real_item_url");
		// The Taobao icon when real_item_url contains "taobao", else the Tmall icon.
		ImageView shopImageView = (ImageView) holder.itemView.findViewById(R.id.shopImage);
		shopImageView.setImageResource(shopUrl.contains("taobao") ? R.drawable.taobaoico : R.drawable.tmallico);
	}

	public int getItemCount() {
		return data.size();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final AVObject theObj = data.get(position);
		SetPostImageView(theObj, holder, position);
		SetDiscountInfo(theObj, holder);

		// 为根布局绑定数据，方便点击
		View itemView = holder.mView;
		itemView.setTag(theObj);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AVObject tag = (AVObject) v.getTag();
				BuyUtil.ShowDetailByUrl(Tools.getInstance().mMainActivity, tag.getString("real_item_url"));
				tag.increment("click_num", 1);
				tag.saveInBackground();

			}
		});

	}

	public QuanRecyclerViewAdapter(Context context, List<AVObject> list) {
		mContext = context;
		data = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching lets the row use the parent's layout
		// params while RecyclerView adds it itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quan_normal_cell, parent, false);
		return new ViewHolder(view);
	}

}
