/*
 * Exercises the share flows: the sheet opened from a package page, the share page opened from each
 * unused coupon, the About us share, and how BaseShareActivity closes on each answer it receives.
 * Each flow ends in shareToWeChat, which checks the sheet's two targets and taps the first. In
 * this setup the WeChat SDK finds no app, so the helper expects the not-installed toast. Backend
 * effects are checked by reading BackendServer.log, a list of request lines, from a recorded start
 * index.
 */
package com.zenvirix.carguard.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.ShareModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.setting.ui.AboutUsActivity;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.order.UserCouponListActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShareJobsTest extends JobTestCase {

	/** The share sheet's targets, and a tap on the first: WeChat's SDK finds no WeChat. */
	private static void shareToWeChat(GridView targets) {
		// The grid must hold exactly two targets. Each label is read from a view the adapter
		// builds with getView(position, null, parent), so the check does not depend on what is on
		// screen.
		assertEquals(2, targets.getCount());
		assertEquals("WeChat", ((TextView) targets.getAdapter().getView(0, null, targets)).getText().toString());
		assertEquals("Moments", ((TextView) targets.getAdapter().getView(1, null, targets)).getText().toString());
		// A null view, position 0 and id 0 are enough for the grid's item listener to act on the
		// first target.
		targets.performItemClick(null, 0, 0);
		waitForToast(context().getString(R.string.hh_wechat_uninstalled));
	}

	/** Job 74: the package page's share button opens the sheet. */
	@Test
	public void sharePackageOpensTheShareSheet() {
		logIn();
		PackageInfoActivity info = open(PackageInfoActivity.class, new Intent(context(), PackageInfoActivity.class)
				.putExtra("packageId", "2").putExtra("mark", "1"));
		waitFor(() -> "Full Service".equals(((TextView) info.findViewById(R.id.tv_package_info_package_name)).getText().toString()));
		info.findViewById(R.id.tv_package_info_share).performClick();
		// The latest dialog after the tap is taken to be the share sheet.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		shareToWeChat((GridView) sheet.findViewById(R.id.gv_share));
		assertFalse(sheet.isShowing());
	}

	/** Job 75: each unused coupon's share button tells the backend and opens the share page. */
	@Test
	public void shareCouponsTellsTheBackendAndOpensTheSharePage() {
		// Log lines before this index come from earlier work in the same server run, so the counts
		// below skip them.
		int logStart = BackendServer.log().size();
		logIn();
		UserCouponListActivity coupons = open(UserCouponListActivity.class);
		String[] titles = {"Oil change coupon", "Spring service offer"};
		List<View> buttons = new ArrayList<>();
		// The condition is rebuilt on every check. It climbs from the first share button to its
		// ListView, collects the share button of each visible row (rows without one are skipped),
		// and holds once there is one button per expected title.
		waitFor(() -> {
			ViewParent list = coupons.findViewById(R.id.img_coupon_share).getParent();
			while (!(list instanceof ListView)) {
				list = list.getParent();
			}
			buttons.clear();
			for (int i = 0; i < ((ListView) list).getChildCount(); i++) {
				View button = ((ListView) list).getChildAt(i).findViewById(R.id.img_coupon_share);
				if (button != null) {
					buttons.add(button);
				}
			}
			return buttons.size() == titles.length;
		});
		for (int i = 0; i < titles.length; i++) {
			buttons.get(i).performClick();
			Intent page = nextScreen(coupons, BaseShareActivity.class);
			assertEquals(titles[i], ((ShareModel) page.getSerializableExtra("model")).getTitle());
			// The nth click must have produced the nth matching log line, an editusercouponinfo
			// request ending in "100 Shared". n is a fresh copy of i+1 because a lambda can only
			// capture effectively final locals.
			int n = i + 1;
			waitFor(() -> BackendServer.log().stream().skip(logStart)
					.filter(l -> l.contains("editusercouponinfo") && l.endsWith("100 Shared")).count() == n);
			// The share page opens from the intent the coupon list started. The WeChat tap alone
			// leaves it open; only cancel finishes it.
			BaseShareActivity share = open(BaseShareActivity.class, page);
			shareToWeChat((GridView) share.findViewById(R.id.gv_share));
			assertFalse(share.isFinishing());
			share.findViewById(R.id.tv_share_cancel).performClick();
			assertTrue(share.isFinishing());
		}
	}

	/** The share page's results: WeChat's through WXEntryActivity, QQ's on its stand-in, and no model. */
	@Test
	public void sharePageClosesWithEachChannelsResult() {
		// A blank ShareModel is enough for the page to open; the last case below opens it with no
		// model at all.
		Intent page = new Intent(context(), BaseShareActivity.class).putExtra("model", new ShareModel());
		BaseShareActivity share = open(BaseShareActivity.class, page);
		SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		// A separate WXEntryActivity is handed the response directly, and the already open share
		// page must then finish with RESULT_OK.
		open(WXEntryActivity.class).onResp(answer);
		waitFor(share::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

		share = open(BaseShareActivity.class, page);
		// The same response object is reused with only its code changed. A send failure shows the
		// share-failed toast and still finishes the page.
		answer.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		open(WXEntryActivity.class).onResp(answer);
		waitForToast(context().getString(R.string.hh_share_failed));
		assertTrue(share.isFinishing());

		share = open(BaseShareActivity.class, page);
		// These two request codes go straight to onActivityResult. A cancelled result shows the
		// cancel toast, and an OK result with an empty intent finishes with RESULT_OK.
		share.onActivityResult(10103, Activity.RESULT_CANCELED, null);
		waitForToast(context().getString(R.string.hh_share_cancel));
		assertTrue(share.isFinishing());

		share = open(BaseShareActivity.class, page);
		share.onActivityResult(10104, Activity.RESULT_OK, new Intent());
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

		// Without the model extra, the page shows the failure toast and finishes at once.
		share = open(BaseShareActivity.class);
		waitForToast(context().getString(R.string.hh_share_failed));
		assertTrue(share.isFinishing());
	}

	/** Job 76: About us shares the app with the share info the backend sends. */
	@Test
	public void shareTheAppFromAboutUs() {
		AboutUsActivity about = open(AboutUsActivity.class);
		// Until the share info has arrived a tap fetches it again and opens nothing.
		waitFor(() -> {
			about.findViewById(R.id.tv_about_share).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		shareToWeChat((GridView) sheet.findViewById(R.id.gv_share));
	}
}
