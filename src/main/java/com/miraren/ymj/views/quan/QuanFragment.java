/*
 * Shows a paged list of "discount_item" records from the cloud backend, with pull-down refresh and
 * load-more. onRefresh leads to downRefreshFunc, which replaces the list with the newest 30 items
 * from the last five days. onLoadMore, reached by pull-up or by scrolling near the end, leads to
 * upRefreshFunc, which appends the next 30 by descending discount_id. The data list is shared by
 * reference with QuanRecyclerViewAdapter. isLoading allows one query at a time, and hasMore stops
 * scroll-driven loading. onActivityCreated wires the adapter and scroll listener, and also runs
 * today's item count shown above the list.
 */
package com.miraren.ymj.views.quan;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.melnykov.fab.FloatingActionButton;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuanFragment extends MyBaseFragment implements CanRefreshLayout.a, CanRefreshLayout.b {

	private View mView;

	/**
	 * Created in the constructor and handed to the adapter by reference, so it persists for this
	 * fragment instance and is kept in descending discount_id order by both queries.
	 */
	private List<AVObject> data;

	// Views
	private CanRefreshLayout canRefreshLayout;
	private RecyclerView mRecyclerView;
	private QuanRecyclerViewAdapter recyclerViewAdapter;
	private StaggeredGridLayoutManager staggeredGridLayoutManager;

	// Flags
	private boolean isLoading = false;
	/**
	 * Cleared when an appended page comes back empty; set again by a refresh that replaces the
	 * list.
	 */
	private boolean hasMore = true;

	private TextView updateNum = null;

	public QuanFragment() {
		data = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_quan, container, false);

		updateNum = (TextView) mView.findViewById(R.id.update_num);

		canRefreshLayout = (CanRefreshLayout) mView.findViewById(R.id.refresh);
		canRefreshLayout.setStyle(1, 1);
		canRefreshLayout.setOnLoadMoreListener(this);
		canRefreshLayout.setOnRefreshListener(this);

		mRecyclerView = (RecyclerView) mView.findViewById(R.id.can_content_view);

		FloatingActionButton floatingActionButton = (FloatingActionButton) mView.findViewById(R.id.fab);
		floatingActionButton.attachToRecyclerView(mRecyclerView);
		// Starts hidden without animation; a tap jumps the list back to the first item.
		floatingActionButton.hide(false);

		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecyclerView.scrollToPosition(0);
			}
		});

		return mView;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("quanFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("quanFragment");
	}

	/**
	 * Counts discount_item records created after today's local midnight and shows the count with
	 * its digits in R.style.redtext.
	 */
	protected void updateNumFunc() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		AVQuery<AVObject> query = AVQuery.getQuery("discount_item");
		query.whereGreaterThan("createdAt", calendar.getTime());
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, AVException e) {
				if (e == null) {
					String numText = "今日已直播" + count + "条淘券";
					SpannableString spannableString = new SpannableString(numText);
					// The count starts after the 5-character prefix "今日已直播", so the span covers
					// the digits. For example, a count of 12 gives the span 5..7.
					spannableString.setSpan(new TextAppearanceSpan(updateNum.getContext(), R.style.redtext), 5, 5 + String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					updateNum.setText(spannableString);
				} else {
					Tools.getInstance().ShowError(getActivity(), e.getCode());
					String numText = "今日已直播0条淘券";
					SpannableString spannableString = new SpannableString(numText);
					spannableString.setSpan(new TextAppearanceSpan(updateNum.getContext(), R.style.redtext), 5, 5 + String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					updateNum.setText(spannableString);
				}
			}
		});
	}

	/**
	 * Fetches the 30 highest discount_id items created in the last five days. When the newest
	 * result matches the current first item, nothing is new and the list is kept; otherwise the
	 * whole list is replaced and hasMore reset.
	 */
	protected void downRefreshFunc() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 取得5天前
		calendar.add(Calendar.DATE, -5);

		final AVQuery<AVObject> query = AVQuery.getQuery("discount_item");
		// Falls back to cached results when the network query fails.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.orderByDescending("discount_id");
		query.whereGreaterThan("createdAt", calendar.getTime());
		query.limit(30);

		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					if (list.size() > 0) {

						// Example: current top id 500 and newest result 500 gives only a toast; a
						// newest result of 505 replaces the list with the new 30.
						if (data.size() > 0 && list.get(0).getNumber("discount_id").equals(data.get(0).getNumber("discount_id"))) {
							Tools.getInstance().ShowToast(Tools.getInstance().mMainActivity, "没有新的淘券信息了,您可以看看别的优惠信息");

						} else {
							data.clear();
							hasMore = true;
							data.addAll(list);
							recyclerViewAdapter.notifyDataSetChanged();
						}

					} else {
						Tools.getInstance().ShowToast(getActivity(), "没有新的淘券信息了,您可以看看别的优惠信息");
					}
				} else {
					Tools.getInstance().ShowError(getActivity(), e.getCode());
				}

				// Runs on every outcome, including errors, so isLoading is always released.
				canRefreshLayout.a();
				isLoading = false;
			}
		});
	}

	/**
	 * Uses the same five-day window, sort and page size as a refresh, without a cache policy; with
	 * an empty list it simply fetches the first page.
	 */
	protected void upRefreshFunc() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 取得5天前
		calendar.add(Calendar.DATE, -5);

		final AVQuery<AVObject> query = AVQuery.getQuery("discount_item");
		query.orderByDescending("discount_id");
		query.whereGreaterThan("createdAt", calendar.getTime());
		query.limit(30);
		if (data.size() > 0) {
			// The last element holds the smallest loaded id because of the descending sort.
			// Example: with ids 530 down to 501 loaded, the next page asks for discount_id below
			// 501.
			query.whereLessThan("discount_id", data.get(data.size() - 1).getNumber("discount_id"));
		}
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {

				if (e == null) {
					if (list.size() > 0) {
						data.addAll(list);
						recyclerViewAdapter.notifyDataSetChanged();
					} else {
						// An empty page ends automatic loading until a refresh replaces the list.
						hasMore = false;
						Tools.getInstance().ShowToast(getActivity(), "没有更多的淘券了");
					}
				} else {
					Tools.getInstance().ShowError(getActivity(), e.getCode());
				}

				canRefreshLayout.b();
				isLoading = false;
			}
		});
	}

	@Override
	public void onRefresh() {

		if (!isLoading) {
			isLoading = true;
			// The query is posted 50 ms later; while a load is running, the layout's a() is called
			// at once instead.
			canRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					downRefreshFunc();
				}
			}, 50);

		} else {
			canRefreshLayout.a();
		}

	}

	@Override
	public void onLoadMore() {
		// The scroll listener and the layout's pull-up both land here; one load runs at a time.
		if (isLoading) {
			canRefreshLayout.b();
			return;
		}
		isLoading = true;
		canRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				upRefreshFunc();
			}
		}, 50);

	}

	RecyclerView.OnScrollListener getOnBottomListener(final StaggeredGridLayoutManager layoutManager) {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// An int[1] matches the single span set in onActivityCreated. Near the end means
				// the last visible index is within 8 of the item count: with 30 items, index 22 or
				// more. With no items the threshold is -8, so this is always true.
				boolean isBottom = layoutManager.findLastVisibleItemPositions(new int[1])[0] >= recyclerViewAdapter.getItemCount() - 8;
				if (!isLoading && isBottom && hasMore) {
					onLoadMore();
				}
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
		recyclerViewAdapter = new QuanRecyclerViewAdapter(getActivity(), data);

		mRecyclerView.setAdapter(recyclerViewAdapter);
		mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));

		// The first load happens only when the shared list is empty, so a recreated view with
		// retained data is not refetched.
		if (data.size() < 1) {
			canRefreshLayout.c();
		}

		// The daily count is queried again each time the activity is created.
		updateNumFunc();
	}

}
