/*
 * A FrameLayout that holds a ViewPager and, over its bottom centre, a row of indicator dots.
 * setPages installs an adapter that builds each page's view through a fresh holder, and it stores
 * the list that the dots and auto play count. The autoPlay runnable is posted on the view itself
 * and re-posts itself every DELAY. setPages, pauseAutoPlay and detaching remove it, so start or
 * startAutoPlay must be called to run it again.
 */
package com.zenvirix.huahansoftcustomviewutils.banner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolderCreator;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;
import com.zenvirix.huahansoftcustomviewutils.banner.loader.BannerLoaderCreator;

import java.util.Collections;
import java.util.List;

/**
 * Carousel of pages, each made by a holder from the creator, with a row of indicator dots and
 * auto play (one page every 3 s, wrapping to the first).
 */
public class BannerView extends FrameLayout {
	/**
	 * Auto play interval in milliseconds.
	 */
	private static final long DELAY = 3000;

	public interface OnBannerClickListener {
		void onBannerClick(View view, int position);
	}

	private final ViewPager pager;
	private final LinearLayout indicatorLayout;
	private int indicatorNormal;
	private int indicatorSelected;
	private int indicatorSize;
	private OnBannerClickListener clickListener;
	/**
	 * Starts empty rather than null, so updateIndicators and startAutoPlay work before setPages.
	 */
	private List<?> pages = Collections.emptyList();
	private final Runnable autoPlay = new Runnable() {
		@Override
		public void run() {
			// Wraps with a modulo: with 3 pages, item 2 moves to (2 + 1) % 3 = 0. setCurrentItem
			// fires onPageSelected, which redraws the dots.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			// Re-posts itself, so a single post keeps it running until removeCallbacks.
			postDelayed(this, DELAY);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Dots default to 8 dp; at density 2 that is 16 px.
		indicatorSize = (int) (8 * density);
		pager = new ViewPager(context);
		addView(pager);
		indicatorLayout = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = (int) (8 * density);
		addView(indicatorLayout, params);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rebuilds the whole dot row so the selected resource follows the current page.
				updateIndicators();
			}
		});
	}

	public void setIndicatorRes(int normalRes, int selectedRes) {
		indicatorNormal = normalRes;
		indicatorSelected = selectedRes;
		// Redraws at once so dots already shown pick up the new resources.
		updateIndicators();
	}

	public void setIndicatorVisible(boolean visible) {
		indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
	}

	/** Size of each indicator dot in px. */
	public void setIndicatorHeight(int px) {
		indicatorSize = px;
		updateIndicators();
	}

	public void setBannerPageClickListener(OnBannerClickListener listener) {
		clickListener = listener;
	}

	public <T> void setPages(List<T> pages, BannerLoaderCreator creator) {
		// A BannerLoader is a BannerViewHolder, so createLoader can serve as createViewHolder.
		setPages(pages, (BannerHolderCreator) creator::createLoader);
	}

	/** Shows {@code pages}; auto play stops until started again. */
	public <T> void setPages(final List<T> pages, final BannerHolderCreator creator) {
		// Stops any running auto play first; the autoPlay modulo and the dots read the new list
		// from the pages field.
		removeCallbacks(autoPlay);
		this.pages = pages;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// A new holder and view are made each time a page is instantiated; views are not
				// recycled, and destroyItem only removes them.
				BannerViewHolder<T> holder = creator.createViewHolder();
				View view = holder.createView(getContext());
				holder.updateView(getContext(), position, pages.get(position));
				// The position is captured per page, so the listener gets the page index.
				// clickListener is read at click time, so it can be set after setPages.
				view.setOnClickListener(v -> {
					if (clickListener != null) {
						clickListener.onBannerClick(v, position);
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		updateIndicators();
	}

	/** Starts auto play. */
	public void start() {
		startAutoPlay();
	}

	public void startAutoPlay() {
		removeCallbacks(autoPlay);
		// Zero or one page never auto plays, which also keeps the modulo in autoPlay from dividing
		// by zero.
		if (pages.size() > 1) {
			postDelayed(autoPlay, DELAY);
		}
	}

	public void pauseAutoPlay() {
		removeCallbacks(autoPlay);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback on detach stops the loop from running once the view leaves the
		// window.
		removeCallbacks(autoPlay);
		super.onDetachedFromWindow();
	}

	private void updateIndicators() {
		indicatorLayout.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(getContext());
			// A resource of 0 means none is set, so that dot gets no background.
			int res = i == pager.getCurrentItem() ? indicatorSelected : indicatorNormal;
			if (res != 0) {
				dot.setBackgroundResource(res);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
			// Half the dot size on each side, so neighbouring dots are one dot size apart.
			params.leftMargin = params.rightMargin = indicatorSize / 2;
			indicatorLayout.addView(dot, params);
		}
	}
}
