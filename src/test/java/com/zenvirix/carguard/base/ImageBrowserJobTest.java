/*
 * Drives the full-screen image browser from a package page's gallery. A tap on the first picture
 * opens ImageBrowerActivity, whose top title counts position over total, and the top-right control
 * saves the current picture. The single test runs in order and carries state from step to step:
 * the image folder is made first, the info screen is reused to open later browsers through
 * ImageLoader, and the server is stopped midway.
 */
package com.zenvirix.carguard.base;

import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.albetia.hhbaseutils.FileUtils;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.goodspackage.PackageGallery;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImageBrowserJobTest extends JobTestCase {

	/**
	 * Reads the browser's top title, which the test expects as position/total, e.g. "2/3" after
	 * paging to index 1.
	 */
	private static String title(ImageBrowerActivity browser) {
		return ((android.widget.TextView) browser.findViewById(R.id.hh_tv_top_title)).getText().toString();
	}

	@Test
	public void thePackagePicturesShowFullScreenAndOneIsSaved() {
		// The splash makes the picture folder when the app starts.
		FileUtils.createDirectory(AppPaths.imagePath);
		PackageInfoActivity info = open(PackageInfoActivity.class,
				new Intent(context(), PackageInfoActivity.class).putExtra("packageId", "1").putExtra("mark", "1"));
		waitFor(() -> info.findViewById(R.id.banner_package_info_gallery) != null);
		// The gallery's first picture is tapped (the banner's pager is its first child).
		ViewGroup banner = info.findViewById(R.id.banner_package_info_gallery);
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		ImageBrowerActivity browser = open(ImageBrowerActivity.class, parcelled(nextScreen(info, ImageBrowerActivity.class)));
		assertEquals("1/3", title(browser));
		// Pages are zero-based while the title counts from one, so item 1 shows "2/3".
		browser.getViewPager().setCurrentItem(1);
		assertEquals("2/3", title(browser));
		browser.findViewById(R.id.hh_tv_top_more).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to: "));
		// The toast ends with the saved path, so cutting off the "Saved to: " prefix gives the
		// file; it must sit directly in AppPaths.imagePath and must not be empty.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved to: ".length()));
		assertEquals(new File(AppPaths.imagePath), saved.getParentFile());
		assertTrue(saved.length() > 0);

		// Out of reach of the server, the download fails.
		BackendServer.stop();
		browser.findViewById(R.id.hh_tv_top_more).performClick();
		waitForToast("Image download failed");

		// A picture already on the phone (a photo on the review form) is not downloaded again.
		ImageLoader.getInstance().openImageBrowser(info, new PackageGallery().parse(
				"[{\"thumb_img\":\"/sdcard/DCIM/car.jpg\",\"big_img\":\"\"}]"), 0);
		ImageBrowerActivity local = open(ImageBrowerActivity.class, parcelled(nextScreen(info, ImageBrowerActivity.class)));
		assertEquals("1/1", title(local));
		local.findViewById(R.id.hh_tv_top_more).performClick();
		waitForToast("This image is already on your device");

		// A picture with no address: saving leaves the page usable.
		ImageLoader.getInstance().openImageBrowser(info, new PackageGallery().parse(
				"[{\"thumb_img\":\"\",\"big_img\":\"\"}]"), 0);
		ImageBrowerActivity none = open(ImageBrowerActivity.class, parcelled(nextScreen(info, ImageBrowerActivity.class)));
		none.findViewById(R.id.hh_tv_top_more).performClick();
		// Some dialog must have been shown earlier in the test, or getLatestDialog returns null
		// and this line throws. The check passes when the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
