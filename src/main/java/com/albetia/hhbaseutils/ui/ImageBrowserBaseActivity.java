/*
 * Shows the images passed in the intent in a ViewPager on a black background, one ImageView per
 * page, built when the pager asks for it and loaded with Glide. initValues reads the list,
 * placeholder and start position from the extras, then installs the adapter and the page listener.
 * A long press on a page asks getMenuItems for entries; if there are any, it shows them in a
 * dialog whose choice runs that entry's listener with the page's position.
 */
package com.albetia.hhbaseutils.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.albetia.hhbaseutils.menu.MenuItemInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of images. Extras: "flag_image_list" (ArrayList of {@link ImageInfo}),
 * "flag_image_position", "flag_default_image_id" (placeholder drawable). A long press shows
 * {@link #getMenuItems()} when it returns any.
 */
public abstract class ImageBrowserBaseActivity extends BaseActivity {
	private FrameLayout imageLayout;
	private ViewPager viewPager;
	private List<ImageInfo> imageList;

	/** Entries of the long-press menu; null for none. */
	protected abstract List<MenuItemInfo> getMenuItems();

	/** Called when another image is shown. */
	public abstract void onImageChanged(int position);

	@Override
	public View initContentView() {
		imageLayout = new FrameLayout(this);
		imageLayout.setBackgroundColor(Color.BLACK);
		viewPager = new ViewPager(this);
		imageLayout.addView(viewPager);
		return imageLayout;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initValues() {
		imageList = (List<ImageInfo>) getIntent().getSerializableExtra("flag_image_list");
		// A missing extra yields an empty list, so the pager shows zero pages instead of failing.
		if (imageList == null) {
			imageList = new ArrayList<>();
		}
		final int defaultImageId = getIntent().getIntExtra("flag_default_image_id", 0);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(ImageBrowserBaseActivity.this);
				ImageInfo image = imageList.get(position);
				// Prefers the big image, then the source image, then the thumbnail; an empty big
				// image with a source URL, for example, loads the source.
				String url = !TextUtils.isEmpty(image.getBigImage()) ? image.getBigImage()
						: !TextUtils.isEmpty(image.getSourceImage()) ? image.getSourceImage() : image.getThumbImage();
				Glide.with(ImageBrowserBaseActivity.this).load(url).placeholder(defaultImageId).error(defaultImageId)
						.fitCenter().into(imageView);
				// Returning showMenu's result consumes the long press only when a menu was
				// actually shown.
				imageView.setOnLongClickListener(v -> showMenu(position));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page's view when the pager discards it; the next visit builds a new
				// view and loads the image again.
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onImageChanged(position);
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("flag_image_position", 0));
	}

	private boolean showMenu(final int position) {
		// Asked on every long press, so the entries may differ from one press to the next.
		final List<MenuItemInfo> items = getMenuItems();
		if (items == null || items.isEmpty()) {
			return false;
		}
		String[] titles = new String[items.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = items.get(i).getTitle();
		}
		new AlertDialog.Builder(this).setItems(titles,
				(dialog, which) -> items.get(which).getListener().onMenuItemClick(position)).show();
		return true;
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public ViewGroup getContainerLayout() {
		return imageLayout;
	}

	public List<ImageInfo> getImageList() {
		return imageList;
	}
}
