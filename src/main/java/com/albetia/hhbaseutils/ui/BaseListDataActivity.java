package com.albetia.hhbaseutils.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.view.swipe.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged pull-to-refresh list page. Pages are loaded on a worker thread with
 * {@link #getListDataInThread(int)} (null = failure, empty = no data); each result arrives as
 * message what = 1000.
 */
public abstract class BaseListDataActivity<T> extends BaseDataActivity {
	private static final int MSG_LIST_LOADED = 1000;
	private SwipeRefreshListView listView;
	private final List<T> dataList = new ArrayList<>();
	private BaseAdapter adapter;
	private int pageIndex = 1;

	protected abstract int getPageSize();

	/** Title, load-view listeners and bar extras; runs in onCreate. */
	protected abstract void initOtherViews();

	/** Runs on a worker thread. */
	protected abstract List<T> getListDataInThread(int page);

	protected abstract BaseAdapter instanceAdapter(List<T> list);

	/** @param position index in {@link #getPageDataList()} (header rows subtracted) */
	protected abstract void onListItemClick(int position);

	@Override
	public boolean initOnCreate() {
		listView = new SwipeRefreshListView(this);
		initOtherViews();
		return false;
	}

	@Override
	public void onPageLoad() {
		loadPage(1);
	}

	/** Reloads from page 1. */
	public void onRefresh() {
		loadPage(1);
	}

	@Override
	public View initContentView() {
		return listView;
	}

	@Override
	public void initValues() {
		adapter = instanceAdapter(dataList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < dataList.size()) {
					onListItemClick(index);
				}
			}
		});
		listView.setOnRefreshListener(new SwipeRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				BaseListDataActivity.this.onRefresh();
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
				Message msg = getNewHandlerMessage();
				msg.what = MSG_LIST_LOADED;
				msg.arg1 = page;
				msg.obj = getListDataInThread(page);
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processHandlerMsg(Message msg) {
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
			changeLoadState(list == null ? LoadState.FAILED : list.isEmpty() ? LoadState.NODATA : LoadState.SUCCESS);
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
