/*
 * Shows the user's coupons in three ViewPager tabs, with one CouponListFragment per state "1", "2"
 * and "3", each given the stored user id. onPageLoad fetches the coupon counts on a worker thread
 * and posts message 1; the handler then marks the page as loaded and writes the counts into the
 * tab titles. onResume skips its first call and afterwards asks every fragment to reload its list,
 * so returning to the screen refreshes the lists but not the counts.
 */
package com.zenvirix.carguard.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.PagerSlidingTabStrip;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter5.TabFragmentPagerAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.coupon.CouponCount;
import com.zenvirix.carguard.fragment2.CouponListFragment;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户优惠券列表界面
 *
 */
public class UserCouponListActivity extends BaseDataActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    /**
     * Stays null until a load returns code 100; it is written on the worker thread and read only
     * in the handler.
     */
    private CouponCount couponCount;
    //判断是否是第一次进入
    private boolean firstLaunch = true;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.ucl_coupon);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadCouponCount();
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_coupon_list, null);
        viewPager = getViewByID(view, R.id.vp_ucl_coupon);
        tabStrip = getViewByID(view, R.id.pst_ucl_coupon);
        return view;
    }

    @Override
    public void initValues() {
        initPager();
        initTabs();
    }

    @Override
    public void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("UserCouponList", "isfirst==" + firstLaunch);
        // The first resume follows creation, when the fragments load on their own, so only later
        // resumes trigger a reload.
        if (!firstLaunch) {
            for (int i=0; i<fragments.size(); i++) {
                ((CouponListFragment)fragments.get(i)).initValues();
            }
        }
        firstLaunch = false;
    }

    private void initPager() {
        fragments = new ArrayList<>();
        String[] stateTitles = getResources().getStringArray(R.array.ucl_coupon_type);
        // The loop runs for i = 1, 2, 3, giving states "1" to "3"; updateTabTitles assumes tab 0
        // is unused, tab 1 used and tab 2 expired, matching this order.
        for (int i=1; i<4; i++) {
            CouponListFragment couponFragment = new CouponListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("state", i + "");
            bundle.putString("user_id", AppPrefs.getUserId(getPageContext()));
            couponFragment.setArguments(bundle);
            fragments.add(couponFragment);
        }
        TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), getPageContext(), fragments, stateTitles);
        // The limit equals the tab count, so every page stays created instead of being destroyed
        // when it scrolls away.
        viewPager.setOffscreenPageLimit(stateTitles.length);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(DensityUtils.dip2px(getPageContext(), 10.0F));
    }

    private void initTabs() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setUnderlineColorResource(R.color.main_base_color);
        tabStrip.setIndicatorHeight(DensityUtils.dip2px(getPageContext(), 1.0F));
        // A zero-height underline hides the strip's base line, leaving only the 1dp indicator
        // under the selected tab.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorColorResource(R.color.main_base_color);
        tabStrip.setDividerColor(getResources().getColor(R.color.white));
        tabStrip.setTextColorResource(R.color.text_gray);
        tabStrip.setSelectedTextColorResource(R.color.text_black);
        tabStrip.setShouldExpand(true);
    }

    private void updateTabTitles() {
        // Nothing is changed when the load failed, and the array titles stay in place.
        if (couponCount == null) {
            return;
        }
        // Each count replaces its title only when it is non-empty; an empty count keeps that tab's
        // default title.
        if (!TextUtils.isEmpty(couponCount.getAvailableCount())) {
            String title = String.format(getString(R.string.ucl_format_unused_num), couponCount.getAvailableCount());
            tabStrip.setTabTitle(0, title);
        }
        if (!TextUtils.isEmpty(couponCount.getUsedCount())) {
            String title = String.format(getString(R.string.ucl_format_used_num), couponCount.getUsedCount());
            tabStrip.setTabTitle(1, title);
        }
        if (!TextUtils.isEmpty(couponCount.getOverdueCount())) {
            String title = String.format(getString(R.string.ucl_format_expired_num), couponCount.getOverdueCount());
            tabStrip.setTabTitle(2, title);
        }
    }

    /**
     * 加载用户优惠券的各个数量
     */
    private void loadCouponCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = OrderApi.getUserCouponCount(AppPrefs.getUserId(getPageContext()));
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    couponCount = new CouponCount(json).parseCounts();
                }
                // Message 1 is sent whatever the code, so the page always leaves its loading
                // state.
                MessageUtils.sendMessage(getHandler(), 1, code, "");
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 1:
                if (100 == msg.arg1) {
                    changeLoadState(LoadState.SUCCESS);
                    updateTabTitles();
                } else {
                    changeLoadState(LoadState.FAILED);
                }
                break;
        }
    }
}
