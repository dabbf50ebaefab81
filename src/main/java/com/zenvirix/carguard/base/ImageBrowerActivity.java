/*
 * Full-screen image viewer that pages through a list of images, keeps a "current / total" title in
 * sync and saves the visible image to device storage. initValues reads the count and start
 * position from the intent, restyles the top bar, moves it into the container layout and wires its
 * save button. A save checks storage permission, prefers the big image URL over the source one and
 * downloads only http URLs on a background thread. The worker reports back through the handler as
 * message 2 or 3, and processHandlerMsg closes the progress dialog and shows the outcome.
 * onPageSelected updates currentPosition so a save always targets the page on screen.
 */
package com.zenvirix.carguard.base;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.MediaUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.menu.MenuItemInfo;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.ImageBrowserBaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

/**
 * 
 * 图片浏览
 */
public class ImageBrowerActivity extends ImageBrowserBaseActivity implements ViewPager.OnPageChangeListener {

	private int imageCount = 0;
	private int currentPosition = 0;
	private final int maxSelect = 2;
	private final int minSelect = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so both window calls come
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initValues() {
		// Without extras, the count falls back to 1 and the position to the first image, 0.
		imageCount = getIntent().getIntExtra("flag_image_length", 1);
		currentPosition = getIntent().getIntExtra("flag_image_position", 0);
		// The title shows a one-based index, e.g. position 2 of 5 images fills selection_img with
		// "3" and "5".
		setPageTitle(String.format(getString(R.string.selection_img), "" + (currentPosition + 1), "" + imageCount));
		super.initValues();
		DefaultTopBar titleBar = getTopManager().getTopBar();
		titleBar.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_white));
		titleBar.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_back_white, 0, 0, 0);
		titleBar.setTopBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.half_main_base_color));
		titleBar.setLineVisibility(0);
		// The bar's view is taken out of the base top layout and added to the container layout
		// instead.
		getBaseTopLayout().removeAllViews();
		getContainerLayout().addView(titleBar.getTopView());
		TextView tvSave = titleBar.getMoreTextView();
		tvSave.setText(R.string.save);
		int padding = DensityUtils.dip2px(getPageContext(), 8);
		// With 8dp as the base, the left padding is doubled to 16dp and the other sides stay at
		// 8dp.
		tvSave.setPadding(padding * 2, padding, padding, padding);
		tvSave.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
		tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// A true result means a permission is still missing, and the click stops before
				// any dialog or download.
				boolean lacksPermission = requestPermissionsIfNeeded(permissions, getResources().getString(R.string.please_open_read_external_storage));
				if(lacksPermission)
					return;
				TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
				String imgUrl = getImageList().get(currentPosition).getSourceImage();

				String remoteUrl = getImageList().get(currentPosition).getBigImage();
				// The big image wins when both URLs are set, e.g. a local source path plus an http
				// big image downloads the big one; if both are empty, only the dialog is closed.
				if (!TextUtils.isEmpty(imgUrl)||  !TextUtils.isEmpty(remoteUrl)) {
					String url = !TextUtils.isEmpty(remoteUrl) ? remoteUrl : imgUrl;
					// A chosen URL that is not http is treated as already on the device, so
					// nothing is downloaded.
					if (url.startsWith("http")) {
						downloadImage(url);
					} else {
						TipUtils.getInstance().dismissProgressDialog();
						TipUtils.getInstance().showToast(getPageContext(), R.string.already_local);
					}
				} else {
					TipUtils.getInstance().dismissProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().pause(getPageContext());
	}


	private void downloadImage(final String url) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each file under AppPaths.imagePath is named by the current time in milliseconds.
				String path = AppPaths.imagePath + System.currentTimeMillis() + ".jpg";
				boolean result = DownloadUtils.downloadFile(url, path);
				// The message is built on the worker thread and handled by processHandlerMsg: what
				// 2 carries the saved path as its text, what 3 marks a failure.
				Message msg = getNewHandlerMessage();
				String tip = getString(R.string.down_finish_save_to) + path;
				if (result) {
					msg.what = 2;
					// Only a successful download is announced to the media gallery.
					MediaUtils.notifyGallery(ImageBrowerActivity.this, path);
				}else {
					msg.what = 3;
				}
				msg.obj = tip;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	protected List<MenuItemInfo> getMenuItems() {
		return null;
	}

	@Override
	public void initListeners() {
		getViewPager().setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onImageChanged(int position) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tracking the selected page here keeps both the title and the save target correct.
		currentPosition = position;
		setPageTitle(String.format(getString(R.string.selection_img), "" + (currentPosition + 1), "" + imageCount));
	}
	
	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// The progress dialog is closed for every message, including codes other than 2 and 3.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 2:
			TipUtils.getInstance().showToast(getPageContext(), msg.obj + "");
			break;
		case 3:
			TipUtils.getInstance().showToast(getPageContext(), R.string.down_image_failed);
			break;

		default:
			break;
		}
	}

}
