/*
 * Lists the comments for the package named by the "package_id" extra, 30 per page, through the
 * base list activity. Plain row taps are ignored. The adapter reports taps on views inside a row
 * through onItemClick2. A tap on the package name opens the package detail with that package id.
 */
package com.zenvirix.carguard.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter4.CommentAdapter;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.comment.Comment;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;

import java.util.List;

/**
 * 描述：评价列表
 * 
 */
public class UserCommentListActivity extends BaseListDataActivity<Comment> implements
		ItemClickListener {

	@Override
	protected void initOtherViews() {
		setPageTitle(R.string.cheyou_evaluation);
		// Tapping the no-data view sets the state back to LOADING.
		getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(LoadState.LOADING);
			}
		}, false);
	}

	@Override
	public void initValues() {
		super.initValues();
		getPageListView().setDividerHeight(0);
	}

	@Override
	protected List<Comment> getListDataInThread(int pageIndex) {
		// The package id comes from the "package_id" extra, so this page needs that extra to load
		// anything.
		String json = UserApi.getCommentList(
				getIntent().getStringExtra("package_id"), pageIndex);
		Comment comment = new Comment(json);
		return comment.parse("");
	}

	@Override
	protected BaseAdapter instanceAdapter(List<Comment> list) {
		CommentAdapter adapter = new CommentAdapter(getPageContext(), list);
		// Registering this activity lets the adapter forward taps on views inside a row to
		// onItemClick2.
		adapter.setListener(this);
		return adapter;
	}

	/**
	 * Left empty, so tapping a row itself does nothing.
	 */
	@Override
	protected void onListItemClick(int position) {

	}

	@Override
	public void onItemClick2(int position, View view) {
		// Only the package-name view reacts. Taps on other views inside a row are ignored.
		switch (view.getId()) {
		case R.id.tv_comment_package_name:
			Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
			// This position indexes getPageDataList() directly, with no shift.
			intent.putExtra("packageId", getPageDataList().get(position).getPackageId());
			intent.putExtra("mark", "1");
			// Started without a request code, so nothing on this page reacts when the detail page
			// closes.
			startActivity(intent);
			break;
		}
	}

	@Override
	protected int getPageSize() {
		return 30;
	}
}
