package com.albetia.hhbaseutils.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.manager.TopViewManager;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.zenvirix.carguard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain page: a skeleton of top layout (with the default title bar), content container and
 * bottom layout, and a main-looper handler that hands every message to
 * {@link #processHandlerMsg(Message)}. The content is built in onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {
	private static final int PERMISSION_REQUEST_CODE = 999;
	private View parentLayout;
	private LinearLayout topLayout;
	FrameLayout contentContainer;
	private RelativeLayout bottomLayout;
	private TopViewManager topManager;
	private Handler handler;
	/** The hint of each request, the request code being PERMISSION_REQUEST_CODE plus its index. */
	private final List<String> permissionHints = new ArrayList<>();
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				processHandlerMsg(msg);
			}
		};
		parentLayout = View.inflate(this, R.layout.hh_activity_base, null);
		topLayout = parentLayout.findViewById(R.id.hh_ll_base_top);
		contentContainer = parentLayout.findViewById(R.id.hh_fl_base_content);
		bottomLayout = parentLayout.findViewById(R.id.hh_rl_base_bottom);
		topManager = new TopViewManager(new DefaultTopBar(this));
		topLayout.addView(topManager.getTopBar().getTopView());
		setContentView(parentLayout);
		buildPage();
	}

	/** Builds the page below the bar; the data page replaces this. */
	void buildPage() {
		addPageContent(initContentView());
		initValues();
		initListeners();
	}

	void addPageContent(View view) {
		contentContainer.addView(view, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public abstract View initContentView();

	public abstract void initValues();

	public abstract void initListeners();

	public abstract void processHandlerMsg(Message msg);

	public Context getPageContext() {
		return this;
	}

	public <T extends View> T getViewByID(View parent, int id) {
		return parent.findViewById(id);
	}

	public void setPageTitle(int resId) {
		topManager.getTopBar().getTitleTextView().setText(resId);
	}

	public void setPageTitle(String title) {
		topManager.getTopBar().getTitleTextView().setText(title);
	}

	public Handler getHandler() {
		return handler;
	}

	public Message getNewHandlerMessage() {
		return handler.obtainMessage();
	}

	public void sendHandlerMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendHandlerEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public View getBaseParentLayout() {
		return parentLayout;
	}

	public LinearLayout getBaseTopLayout() {
		return topLayout;
	}

	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}

	public TopViewManager getTopManager() {
		return topManager;
	}

	/**
	 * Requests the permissions of {@code permissions} that are not granted yet.
	 *
	 * @param hint shown when the user refuses them
	 * @return true if at least one was missing (and is now requested), false if all are granted
	 */
	public boolean requestPermissionsIfNeeded(String[] permissions, String hint) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		if (!permissionHints.contains(hint)) {
			permissionHints.add(hint);
		}
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE + permissionHints.indexOf(hint));
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int index = requestCode - PERMISSION_REQUEST_CODE;
		if (index >= 0 && index < permissionHints.size()) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					TipUtils.getInstance().showToast(this, permissionHints.get(index));
					return;
				}
			}
		}
	}

	/** True once the page is finishing or destroyed. */
	public boolean isPageDestroyed() {
		return destroyed || isFinishing();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * The bottom layout: as high as its children, with those aligned to its bottom kept at their
	 * margins (a plain wrapping RelativeLayout would stretch to the whole page for them); a child
	 * added without layout params spans its width.
	 */
	public static class BottomLayout extends RelativeLayout {
		public BottomLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
