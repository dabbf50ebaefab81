/*
 * Shows a user's orders in six swipeable pages, one OrderListFragment per status filter, kept in
 * step with a row of six radio tabs. initContentView binds the views, initValues builds the
 * fragments and picks the starting page from the launching intent's "mark" extra, and
 * initListeners wires the two-way sync. A page swipe checks the matching tab, and a tab check
 * moves the pager to that tab's position among the radio group's children, so the buttons' child
 * order must match the page order.
 */
package com.zenvirix.carguard.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter5.TabFragmentPagerAdapter;
import com.zenvirix.carguard.fragment2.OrderListFragment;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity{

	private RadioGroup tabGroup;
	private ViewPager viewPager;
	private RadioButton tabAll, tabAppointment, tabWaitPay, tabWaitDoor, tabWaitSure, tabWaitComment;
	private List<Fragment> fragments;

	@Override
	public View initContentView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_order_list, null);
		tabGroup = getViewByID(contentView, R.id.rg_order_list);
		viewPager = getViewByID(contentView, R.id.vp_order_list);
		tabAll = getViewByID(contentView, R.id.rb_order_list_all);
		tabAppointment = getViewByID(contentView, R.id.rb_order_list_appointment);
		tabWaitPay = getViewByID(contentView, R.id.rb_order_list_wait_pay);
		tabWaitDoor = getViewByID(contentView, R.id.rb_order_list_wait_door);
		tabWaitSure = getViewByID(contentView, R.id.rb_order_list_wait_sure);
		tabWaitComment = getViewByID(contentView, R.id.rb_order_list_wait_comment);
		return contentView;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.my_order);

		// Each fragment gets its own Bundle, set as its arguments, holding a "mark" filter code
		// and the current user id.
		fragments = new ArrayList<>();
		int mark =0;

		for (int i = 0; i < 6; i++) {
			OrderListFragment fragment = new OrderListFragment();
			Bundle data = new Bundle();
			// Page index does not map one-to-one to the mark sent to the fragment: page 0 sends
			// "0", page 1 sends "11", page 2 sends "1", page 3 sends "2", page 4 sends "4" and
			// page 5 sends "5".
			switch (i) {
			case 0:
				mark = 0;
				break;
			case 1:
				mark = 11;
				break;
			case 2:
				mark = 1;
				break;
			case 3:
				mark = 2;
				break;
			case 4:
				mark = 4;
				break;
			case 5:
				mark = 5;
				break;

			default:
				break;
			}
			data.putString("mark",mark+"");
			data.putString("user_id", AppPrefs.getUserId(getPageContext()));
			fragment.setArguments(data);
			fragments.add(fragment);
		}

		TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), getPageContext(), fragments, new String[] { "1", "2", "3", "4", "5" });
		viewPager.setAdapter(adapter);
		// With six pages, an offscreen limit of five keeps every fragment alive, so switching tabs
		// does not rebuild a list.
		viewPager.setOffscreenPageLimit(5);
		// The intent's "mark" here is a page index from 0 to 5, not the fragment filter code
		// above. An absent extra opens page 0, and the switch below checks the matching tab,
		// falling back to the first tab for any other value.
		viewPager.setCurrentItem(getIntent().getIntExtra("mark", 0));
		switch (getIntent().getIntExtra("mark", 0)) {
		case 0:
			tabGroup.check(R.id.rb_order_list_all);
			break;
		case 1:
			tabGroup.check(R.id.rb_order_list_appointment);
			break;
		case 2:
			tabGroup.check(R.id.rb_order_list_wait_pay);
			break;
		case 3:
			tabGroup.check(R.id.rb_order_list_wait_door);
			break;
		case 4:
			tabGroup.check(R.id.rb_order_list_wait_sure);
			break;
		case 5:
			tabGroup.check(R.id.rb_order_list_wait_comment);
			break;
		default:
			tabGroup.check(R.id.rb_order_list_all);
			break;
		}

	}

	@Override
	public void initListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tabGroup.check(R.id.rb_order_list_all);
					break;
				case 1:
					tabGroup.check(R.id.rb_order_list_appointment);
					break;
				case 2:
					tabGroup.check(R.id.rb_order_list_wait_pay);
					break;
				case 3:
					tabGroup.check(R.id.rb_order_list_wait_door);
					break;
				case 4:
					tabGroup.check(R.id.rb_order_list_wait_sure);
					break;
				case 5:
					tabGroup.check(R.id.rb_order_list_wait_comment);
					break;
				default:
					tabGroup.check(R.id.rb_order_list_all);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Converts the checked button id to its position among the group's children and
				// shows that page. When onPageSelected caused this check, the pager is already on
				// that page.
				viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

}
