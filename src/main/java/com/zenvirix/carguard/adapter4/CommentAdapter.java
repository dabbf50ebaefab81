/*
 * Binds user comments to list rows and reports taps on a row's package name to an optional
 * ItemClickListener. getView reuses recycled rows through a holder and fills the avatar, name,
 * star score, optional score tag, content, package, time and car model. It shows a photo gallery
 * only when the comment has at least one image. Each bind attaches a new click listener carrying
 * the row position, so the callback receives the position the row was last bound to.
 */
package com.zenvirix.carguard.adapter4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.comment.Comment;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.view.CommentGalleryLayout;
import com.zenvirix.view.MyRatingBar;

import java.util.List;

public class CommentAdapter extends BaseListAdapter<Comment> {
	/**
	 * Null until setListener is called, and taps are ignored while it is null.
	 */
	private ItemClickListener listener;

	public CommentAdapter(Context context, List<Comment> list) {
		super(context, list);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_comment, null);
			holder.divider = ViewHelper.findView(convertView,
					R.id.view_comment_line);
			holder.avatar = ViewHelper.findView(convertView,
					R.id.img_comment_head);
			holder.name = ViewHelper.findView(convertView,
					R.id.tv_comment_name);
			holder.ratingBar = ViewHelper.findView(convertView,
					R.id.rb_comment_score);
			holder.label = ViewHelper.findView(convertView,
					R.id.tv_comment_label);
			holder.content = ViewHelper.findView(convertView,
					R.id.tv_comment_content);
			holder.gallery = ViewHelper.findView(convertView,
					R.id.gl_comment_list_gallery);
			holder.packageName = ViewHelper.findView(convertView,
					R.id.tv_comment_package_name);
			holder.time = ViewHelper.findView(convertView, R.id.tv_comment_time);
			holder.carInfo = ViewHelper.findView(convertView,
					R.id.tv_comment_car_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		Comment comment = getList().get(position);
		ImageLoader.getInstance().loadCircleImage(getContext(),
				R.drawable.default_head_circle, comment.getHeadImg(), holder.avatar);
		holder.name.setText(comment.getNickName());
		// A missing or unparseable total score falls back to 5.0 through parseFloatOrDefault, so
		// the row shows 5 stars instead of failing.
		holder.ratingBar.setStar(NumberUtils.parseFloatOrDefault(
				comment.getTotalScore(), 5.0f));
		// The label is hidden for a null or empty tag and shown again otherwise, since a recycled
		// row may carry the previous comment's state.
		if (TextUtils.isEmpty(comment.getScoreTag())) {
			holder.label.setVisibility(View.GONE);
		}else {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText(comment.getScoreTag());
		}
		holder.content.setText(comment.getCommentContent());
		holder.packageName.setText(comment.getPackageName());
		holder.time.setText(comment.getAddTime());
		if(comment.getGalleryList() != null && comment.getGalleryList().size() >= 1){
			holder.gallery.setVisibility(View.VISIBLE);
			holder.gallery.setMaxRow(4);
			// The gallery width is the screen width minus 10dp in pixels. On a 1080px-wide screen
			// at density 3 that is 1080 - 30 = 1050 px.
			int galleryWidth = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 10.0f);
			holder.gallery.setGalleryList(comment.getGalleryList(), galleryWidth);

		}else{
			holder.gallery.setVisibility(View.GONE);
		}
		holder.carInfo.setText(comment.getCarModelName());
		// A fresh listener replaces the old one on every bind, so a recycled view does not report
		// its former position.
		holder.packageName.setOnClickListener(new ReplyClickListener(position));
		return convertView;
	}


	private class ReplyClickListener implements View.OnClickListener {
		/**
		 * Captured at bind time and passed unchanged to onItemClick2 together with the tapped
		 * view.
		 */
		int position;

		public ReplyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick2(position, v);
			}
		}

	}

	private class ViewHolder {
		View divider;
		ImageView avatar;
		TextView name, label, content,
				time, packageName, carInfo;
		CommentGalleryLayout gallery;
		MyRatingBar ratingBar;
	}

}
