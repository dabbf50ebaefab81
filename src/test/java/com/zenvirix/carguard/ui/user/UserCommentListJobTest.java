/*
 * Drives the review list screen against the test backend for one package id passed as an intent
 * extra. For a package with reviews it waits for the rows, checks the newest row, and follows a
 * package-name tap into the package screen. For a package without reviews it checks the no-data
 * state and that tapping that state sends another comment-list request.
 */
package com.zenvirix.carguard.ui.user;

import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.shownState;
import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.tapState;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;

import org.junit.Test;

public class UserCommentListJobTest extends JobTestCase {

	/**
	 * Passes the id as the "package_id" extra to JobTestCase.open, so each call starts a fresh
	 * screen for that package.
	 */
	private static UserCommentListActivity openReviews(String packageId) {
		return open(UserCommentListActivity.class,
				new Intent(context(), UserCommentListActivity.class).putExtra("package_id", packageId));
	}

	@Test
	public void ownersReviewsAreListedAndOpenTheirPackage() {
		UserCommentListActivity all = openReviews("0");
		ListView rows = all.getPageListView();
		// Both checks are needed: the data list can hold two items before the list view has laid
		// them out, and the child count includes header views, so a count above 2 means data rows
		// follow the header.
		waitFor(() -> all.getPageDataList().size() == 2 && rows.getChildCount() > 2);
		// Header views come first in a ListView, so the first data row (the newest review) sits at
		// index getHeaderViewsCount().
		View newest = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("Sam Li", ((TextView) newest.findViewById(R.id.tv_comment_name)).getText());
		assertEquals("Full Service", ((TextView) newest.findViewById(R.id.tv_comment_package_name)).getText());
		// A tap on the package name opens the package.
		newest.findViewById(R.id.tv_comment_package_name).performClick();
		// nextScreen returns the intent the tap started toward PackageInfoActivity; its extras
		// carry package id "2" and mark "1".
		Intent next = nextScreen(all, PackageInfoActivity.class);
		assertEquals("2", next.getStringExtra("packageId"));
		assertEquals("1", next.getStringExtra("mark"));

		// A package nobody has reviewed yet: no data, and a tap asks again.
		UserCommentListActivity none = openReviews("3");
		waitFor(() -> "No data".equals(shownState(none)));
		// Counts the comment-list requests already logged, including the first load, so the wait
		// below passes only on a request the tap caused.
		long asked = BackendServer.log().stream().filter(l -> l.contains("goods/commentlist")).count();
		tapState(none);
		waitFor(() -> BackendServer.log().stream().filter(l -> l.contains("goods/commentlist")).count() > asked);
	}
}
