package com.albetia.hhbaseutils.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.view.swipe.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged pull-to-refresh list fragment. Pages are loaded on a worker thread with
 * {@link #requestData(int)} (null = failure, empty = no data); each result arrives as message
 * what = 1000. Calling {@link #initValues()} again reloads page 1.
 */
public abstract class BaseListFragment<T> extends HHBaseDataFragment {
	private static final int MSG_LIST_LOADED = 1000;
	private SwipeRefreshListView listView;
	private final List<T> dataList = new ArrayList<>();
	private BaseAdapter adapter;
	private int pageIndex = 1;
	private boolean showingFirstPage;

	protected abstract int getPageSize();

	/** Title, load-view listeners and bar extras; runs in onCreateView. */
	protected abstract void initPage();

	/** Runs on a worker thread. */
	protected abstract List<T> requestData(int page);

	protected abstract BaseAdapter createAdapter(List<T> list);

	/** @param position index in {@link #getPageDataList()} (header rows subtracted) */
	protected abstract void onItemClick(int position);

	/** Called each time the fragment is resumed. */
	protected void trackPage() {
	}

	@Override
	public void onResume() {
		super.onResume();
		trackPage();
	}

	@Override
	public boolean initOnCreate() {
		listView = new SwipeRefreshListView(getActivity());
		initPage();
		return false;
	}

	@Override
	public void onPageLoad() {
		loadPage(1);
	}

	@Override
	public View initView() {
		return listView;
	}

	@Override
	public void initValues() {
		if (adapter == null) {
			adapter = createAdapter(dataList);
			listView.setAdapter(adapter);
		}
		if (!showingFirstPage) {
			loadPage(1);
		}
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < dataList.size()) {
					BaseListFragment.this.onItemClick(index);
				}
			}
		});
		listView.setOnRefreshListener(new SwipeRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}

			@Override
			public void onLoadMore() {
				loadPage(pageIndex + 1);
			}
		});
	}

	private void loadPage(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = getHandler().obtainMessage();
				msg.what = MSG_LIST_LOADED;
				msg.arg1 = page;
				msg.obj = requestData(page);
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_LIST_LOADED) {
			return;
		}
		List<T> list = (List<T>) msg.obj;
		listView.resetRefreshState();
		if (list != null) {
			pageIndex = msg.arg1;
			if (pageIndex == 1) {
				dataList.clear();
			}
			dataList.addAll(list);
			listView.setLoadMoreEnabled(list.size() == getPageSize());
		}
		if (msg.arg1 == 1) {
			showingFirstPage = true;
			changeLoadState(list == null ? LoadState.FAILED : list.isEmpty() ? LoadState.NODATA : LoadState.SUCCESS);
			showingFirstPage = false;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public SwipeRefreshListView getPageListView() {
		return listView;
	}

	/** The list shown by the adapter; callers may change it and notify the adapter. */
	public List<T> getPageDataList() {
		return dataList;
	}
}
