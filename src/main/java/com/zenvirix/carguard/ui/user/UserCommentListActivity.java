package com.zenvirix.carguard.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.i.f;
import com.albetia.hhbaseutils.ui.h;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter4.CommentAdapter;
import com.zenvirix.carguard.api.UserApi2;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.comment.Comment;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;

import java.util.List;

/**
 * 描述：评价列表
 * 
 */
public class UserCommentListActivity extends h<Comment> implements
		ItemClickListener {

	@Override
	protected void w() {
		f(R.string.cheyou_evaluation);
		v().a(f.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				a(f.LOADING);
			}
		}, false);
	}

	@Override
	public void f() {
		super.f();
		z().setDividerHeight(0);
	}

	@Override
	protected List<Comment> a(int pageIndex) {
		// Lists the comments for the "package_id" extra, one page per index.
		String json = UserApi2.getCommentList(
				getIntent().getStringExtra("package_id"), pageIndex);
		Comment comment = new Comment(json);
		return comment.parse("");
	}

	@Override
	protected BaseAdapter a(List<Comment> list) {
		CommentAdapter adapter = new CommentAdapter(p(), list);
		adapter.setListener(this);
		return adapter;
	}

	/**
	 * Row taps do nothing. Only the package-name view inside a row opens the package, via
	 * onItemClick2.
	 */
	@Override
	protected void b(int position) {

	}

	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
		case R.id.tv_comment_package_name:
			Intent intent = new Intent(p(), PackageInfoActivity.class);
			// This position indexes y() directly, with no shift.
			intent.putExtra("packageId", y().get(position).getPackageId());
			intent.putExtra("mark", "1");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected int x() {
		return 30;
	}
}
