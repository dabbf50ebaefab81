/*
 * Shows the current user's system messages as a paged list of 30 items, loaded on a worker thread
 * through UserApi and parsed into InfoItem objects. Tapping an item opens its URL in
 * WebViewHelperActivity. A long press deletes one item and the top bar's more button clears all,
 * each after a confirm dialog. Each delete or clear calls the server on a new thread and sends the
 * outcome back to processHandlerMsg by what code: 1 removes one row, 2 empties the page and 100
 * shows an error. Message 1000 decides whether the clear-all button is shown.
 */
package com.zenvirix.carguard.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter5.NewsListAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model.InfoItem;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.List;

/**
 * 资讯页面
 */
public class NewsListActivity extends BaseListDataActivity<InfoItem> implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	private NewsListAdapter newsAdapter;
	/**
	 * Written on the loading thread in getListDataInThread and read in the handler's 1000 case to
	 * hide the clear-all button on code 101.
	 */
	private int resultCode;
	private TextView clearAllView;

	@Override
	protected void onListItemClick(int position) {
		openNewsDetail(position);
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected void initOtherViews() {
		setPageTitle(R.string.system_news);
		// Tapping the no-data view switches the page back to the LOADING state.
		getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(LoadState.LOADING);
			}
		}, false);
		DefaultTopBar topView = getTopManager()
				.getTopBar();
		clearAllView = topView.getMoreTextView();
		clearAllView.setText(R.string.clear_all);
		// Kept hidden until the 1000 message finds rows to clear.
		clearAllView.setVisibility(View.GONE);
		clearAllView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_black));
		topView.getMoreLayout().setOnClickListener(this);
	}

	@Override
	protected List<InfoItem> getListDataInThread(int requestPage) {
		String result = UserApi.getSystemMessageList(
				AppPrefs.getUserId(getPageContext()), requestPage);
		resultCode = JsonUtils.parseCode(result);
		return new InfoItem(result).parseList();
	}

	@Override
	protected BaseAdapter instanceAdapter(List<InfoItem> list) {
		newsAdapter = new NewsListAdapter(getPageContext(), list);
		return newsAdapter;
	}

	@Override
	public void initListeners() {
		super.initListeners();
		getPageListView().setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions include header rows, so with one header and five items only positions 1
		// to 5 are items; a press outside that range resets the refresh state and is not consumed.
		if (position < getPageListView().getHeaderViewsCount()
				|| position > getPageDataList().size()
						- 1
						+ getPageListView().getHeaderViewsCount())
			getPageListView().resetRefreshState();
		else {
			// Position 3 with one header maps to list index 2; returning true consumes the press
			// so no item click follows.
			showConfirmDialog(position
					- getPageListView().getHeaderViewsCount(),
					getString(R.string.usml_sure_delete));
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hh_ll_top_more:
			if (null != getPageDataList()
					&& getPageDataList().size() > 0)
				showConfirmDialog(-1,
						getString(R.string.usml_sure_clear_all));
			break;
		default:
			break;
		}
	}

	private void showConfirmDialog(final int position, String msg) {
		DialogHelper.showSingleButtonDialog(getPageContext(), msg, new DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
				// -1 marks the clear-all request; any other value is the list index to delete.
				if (-1 == position)
					clearAllNews();
				else
					deleteNews(position);
			}
		});
	}

	private void deleteNews(final int position) {
		// The id and user are read on the UI thread before the worker starts.
		final String infoId = getPageDataList().get(
				position).getInfoId();
		final String userId = AppPrefs.getUserId(getPageContext());
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserApi.deleteSystemMessage(infoId,
						userId);
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				// 100 is the success code; message 1 carries the list index in arg2 so the handler
				// can remove that row.
				if (100 == code) {
					Message message = getHandler().obtainMessage();
					message.what = 1;
					message.arg1 = code;
					message.arg2 = position;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					// Other codes go to MessageUtils.sendMessage with the handler.
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	private void clearAllNews() {
		final String userId = AppPrefs.getUserId(getPageContext());
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserApi.emptySystemMessages(userId);
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				// On success, message 2 tells the handler to empty the page.
				if (100 == code) {
					Message message = getHandler().obtainMessage();
					message.what = 2;
					message.arg1 = code;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void processHandlerMsg(Message msg) {
		// The base class handles the message first; this switch then closes the progress dialog
		// and acts on the codes below.
		super.processHandlerMsg(msg);
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		// Refreshes the rows and opens the item whose index is in arg2.
		case 0:
			newsAdapter.notifyDataSetChanged();
			openNewsDetail(msg.arg2);
			break;
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			// Removes by the index captured when the dialog opened; an empty list then shows the
			// no-data state and hides clear-all.
			getPageDataList().remove(msg.arg2);
			newsAdapter.notifyDataSetChanged();
			if (getPageDataList().size() == 0) {
				changeLoadState(LoadState.NODATA);
				clearAllView.setVisibility(View.GONE);
			}
			break;
		case 2:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			clearAllView.setVisibility(View.GONE);
			changeLoadState(LoadState.NODATA);
			break;
		case 100:
			// arg1 of -1 shows the network error string instead of the server's message.
			if (msg.arg1 != -1)
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			else
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			break;
		case 1000:
			// A 101 result hides clear-all; otherwise it is shown only while rows exist.
			if (101 == resultCode)
				clearAllView.setVisibility(View.GONE);
			else if (null != getPageDataList()
					&& getPageDataList().size() > 0)
				clearAllView.setVisibility(View.VISIBLE);
			else
				clearAllView.setVisibility(View.GONE);
			break;
		}
	}

	private void openNewsDetail(int position) {
		// Items without a URL open nothing.
		if (!TextUtils.isEmpty(getPageDataList().get(position).getInfoUrl())) {
			Intent intent = new Intent(getPageContext(),
					WebViewHelperActivity.class);
			intent.putExtra("url",
					getPageDataList().get(position).getInfoUrl());
			intent.putExtra("title",
					getPageDataList().get(position).getTitle());
			startActivity(intent);
		}
	}
}
