/*
 * Builds a settings-style menu of spacer rows and icon-plus-title rows, and acts on taps by row
 * position. initListData turns a fixed string table into one map per row in mListData, which
 * MyListAdapter reads by position to pick and fill a layout. The click listener switches on the
 * raw position, so the table order, the click cases and the position 7 special case in the adapter
 * must change together. Row 7 also shows the current cache size, which is refreshed after the
 * cache is cleared.
 */
package com.miraren.ymj.views.me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.bumptech.glide.Glide;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.BuyUtil;
import com.miraren.ymj.utils.DataCleanManager;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MeFragment extends MyBaseFragment {

	private View mView;

	/**
	 * Type codes stored as strings under "type" in each row map; getItemViewType parses them back,
	 * so they must stay below getViewTypeCount() and differ from 2, which position 7 uses.
	 */
	private final int SPACE = 0;
	private final int NORMAL = 1;

	private MyListAdapter listAdapter;
	/**
	 * One map per row with keys "type", "image" (a drawable id as a decimal string) and "title";
	 * spacer maps hold only "type".
	 */
	private List<HashMap<String, String>> mListData;

	private ListView mList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_me, container, false);

		mList = (ListView) mView.findViewById(R.id.MyListView);

		initListView();

		return mView;
	}

	protected void initListData() {

		// Each inner array is a row: its type code, then for NORMAL rows a drawable id and a
		// title. The order fixes positions: spacers land at 0, 3, 6 and 10, and the click switch
		// and the position 7 checks depend on that.
		String[][] data = { { String.valueOf(SPACE) }, { String.valueOf(NORMAL), String.valueOf(R.drawable.cart), "我的淘宝购物车" },
				{ String.valueOf(NORMAL), String.valueOf(R.drawable.order), "我的淘宝订单" }, { String.valueOf(SPACE) },

				{ String.valueOf(NORMAL), String.valueOf(R.drawable.rate), "不错！评个分！" }, { String.valueOf(NORMAL), String.valueOf(R.drawable.fankui), "意见反馈" },

				{ String.valueOf(SPACE) }, { String.valueOf(NORMAL), String.valueOf(R.drawable.clear), "清除缓存" },

				{ String.valueOf(NORMAL), String.valueOf(R.drawable.update), "检测更新" }, { String.valueOf(NORMAL), String.valueOf(R.drawable.about), "关于我们" },

				{ String.valueOf(SPACE) }, };

		mListData = new ArrayList<>();

		for (int i = 0; i < data.length; i++) {

			// A row whose first element matches neither code is dropped, which would shift every
			// later position.
			if (StringUtils.equals(data[i][0], String.valueOf(SPACE))) {
				HashMap<String, String> map = new HashMap<>();
				map.put("type", String.valueOf(SPACE));
				mListData.add(map);
			} else if (StringUtils.equals(data[i][0], String.valueOf(NORMAL))) {
				HashMap<String, String> map = new HashMap<>();
				map.put("type", String.valueOf(NORMAL));
				map.put("image", data[i][1]);
				map.put("title", data[i][2]);
				mListData.add(map);
			}
		}
	}

	protected void initListView() {
		// 为ListView准备数据
		initListData();

		// 为ListView填充数据
		this.listAdapter = new MyListAdapter(getActivity());
		mList.setAdapter(listAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// With no header views, position equals the index in mListData; spacer positions
				// 0, 3, 6 and 10 fall through to default.
				switch (position) {

				case 1:
					BuyUtil.ShowTaobaoCart(getActivity());
					break;
				case 2:
					BuyUtil.ShowTaobaoOrder(getActivity());
					break;
				case 4:

					try {
						// The market URI is built from this app's package name; when no activity
						// can handle it, the exception is caught and a toast is shown instead.
						Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getActivity(), "没有安装任何App市场应用 !", Toast.LENGTH_SHORT).show();
					}
					break;
				// 意见反馈
				case 5:
					new FeedbackAgent(getActivity()).startDefaultThreadActivity();
					break;
				// 清理缓存
				case 7:
					// Glide requires clearDiskCache to run off the main thread, so it gets its own
					// thread and may still be running when the toast below appears.
					new Thread() {
						@Override
						public void run() {
							Glide.get(getActivity()).clearDiskCache();
						}
					}.start();

					DataCleanManager.clearAllCache(getActivity().getApplicationContext());
					try {
						// Redraws the list so position 7's getView reads the cache size again; any
						// exception here is swallowed.
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
					Tools.getInstance().ShowToast(getActivity(), "清除完成!");
					break;
				case 8:
					// 检测更新
					Tools.getInstance().mMainActivity.checkUpdate(true);
					break;
				case 9:
					Intent intent = new Intent(getActivity(), AboutUs.class);
					startActivity(intent);
					break;
				
				default:
					break;
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onFragmentStart in onResume under the same name, so each visible period is
		// recorded.
		AVAnalytics.onFragmentEnd("MeFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("MeFragment");
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	/**
	 * Reads the enclosing fragment's mListData directly, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/** Spacer, plain row, and position 7's row with the cache size, so each reuses its own layout. */
		@Override
		public int getItemViewType(int position) {
			return position == 7 ? 2 : Integer.valueOf(mListData.get(position).get("type"));
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, String> item = mListData.get(position);

			final View view;

			// Branches on the stored row type rather than getItemViewType, so position 7 goes
			// through the NORMAL case but only receives recycled views of its own type 2.
			int viewType = Integer.valueOf(item.get("type"));

			switch (viewType) {

			case NORMAL: {
				if (convertView == null) {
					// 清除缓存尺寸显示栏
					if (position == 7) {
						// Position 7's layout carries a right_text view for the cache size; an
						// exception from getTotalCacheSize leaves the text unchanged.
						convertView = mInflater.inflate(R.layout.listitem_normal_text_me, null);
						TextView right_text = (TextView) convertView.findViewById(R.id.right_text);
						try {
							right_text.setText(DataCleanManager.getTotalCacheSize(getActivity()));
						} catch (Exception e) {
						}
					}

					else {
						convertView = mInflater.inflate(R.layout.listitem_normal_me, null);
					}
				}
				TextView itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
				ImageView imgview = (ImageView) convertView.findViewById(R.id.imgview);
				itemTitle.setText(item.get("title"));
				// The stored string is parsed back into the int drawable id.
				imgview.setImageResource(Integer.valueOf(item.get("image")));

				// 清除缓存尺寸显示栏
				if (position == 7) {
					TextView right_text = (TextView) convertView.findViewById(R.id.right_text);
					try {
						right_text.setText(DataCleanManager.getTotalCacheSize(getActivity()));
					} catch (Exception e) {
					}
				}

				view = convertView;
				break;
			}
			case SPACE: {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_space_me, null);
				}
				view = convertView;
				break;
			}
			default:
				view = convertView;
			}
			return view;
		}

	}
}
