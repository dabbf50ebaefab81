/*
 * Shows the app's home screen and keeps it in step with the server and the device location.
 * Network calls run on plain worker threads and post a Message to the handler, and handleMessage
 * does all view and preference work on the main thread. The first load goes onPageLoad, then
 * requestMainData(true), then handleMessage case 0, then refreshMainView and then startLocation. A
 * location fix arrives as SHOW_LOCATION and may fetch the region list, which arrives as
 * REFRESH_HOME_DATA; a matched city updates cityId and reloads the data. homeData, cityList and
 * cityId are written on worker threads or in result callbacks and read on the main thread once the
 * matching message arrives.
 */
package com.zenvirix.carguard.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.LocationUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.fragment.HHBaseDataFragment;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.ModuleAdapter;
import com.zenvirix.carguard.adapter.PackageAdapter;
import com.zenvirix.carguard.adapter4.CommentAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.config.Permissions;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.Advert;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.model.comment.HomeData;
import com.zenvirix.carguard.model.comment.Region;
import com.zenvirix.carguard.model.user.home.CouponInfo;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;
import com.zenvirix.carguard.ui.car.MyCarListActivity;
import com.zenvirix.carguard.ui.main.ChooseCityActivity;
import com.zenvirix.carguard.ui.main.NewsListActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageListActivity;
import com.zenvirix.carguard.ui.user.UserCommentListActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.banner.BannerLinkClickListener;
import com.zenvirix.carguard.utils.banner.BannerUrlLoader;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.carguard.utils.position.PositionHolder;
import com.zenvirix.huahansoftcustomviewutils.banner.loader.BannerLoader;
import com.zenvirix.huahansoftcustomviewutils.banner.loader.BannerLoaderCreator;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;
import com.zenvirix.view.MainSwipeRefreshLayout;
import com.zenvirix.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own pull-to-refresh listener, its own click listener for the header, car
 * card and comment link, and its own item listener for the comment adapter.
 */
public class MainFragment extends HHBaseDataFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ItemClickListener {

    private HHAtMostGridView moduleGrid;
    private HHAtMostGridView packageGrid;
    private HHAtMostListView commentList;
    /**
     * Region list from the server, assigned on a worker thread in requestCityList before
     * REFRESH_HOME_DATA is posted, so the handler always sees the new list.
     */
    private List<Region> cityList;
    private MainSwipeRefreshLayout refreshLayout;
    private ObservableScrollView scrollView;
    private RelativeLayout titleBar;
    private TextView titleText, addressText, carNameText, carDistanceText,
            carDistanceHint, carTimeText, packageNameText, commentCountText,
            newsRedDot, carSettingText, commentMoreText, newsText, addCarText;
    private ImageView carLogoImage, packageLogoImage;
    /**
     * A new client is built on each startLocation call and any previous one is stopped first;
     * onDestroy stops it and sets it to null.
     */
    private LocationClient locationClient;
    private String cityName;
    /**
     * Replaced from preferences on every requestMainData call, and falls back to "0" when nothing
     * is stored.
     */
    private String carModelId = "0";
    /**
     * Loaded from preferences at creation, then replaced by the city picker's result or by a
     * region that matches the located city.
     */
    private String cityId;
    /**
     * Coordinates kept as strings from the last fix, saved under "la" and "lo" on the fix and
     * saved again when a region match succeeds.
     */
    private String latitude, longitude;
    private static MainFragment instance;
    private LinearLayout carInfoLayout, noLoginCarLayout, yesLoginCarLayout, packageLayout;
    private BannerView topBanner, centerBanner;
    /**
     * Stays null until the first response with code 100; refreshMainView does nothing while it is
     * null, and the grids that read it get adapters only from there.
     */
    private HomeData homeData;
    /**
     * The first onResume is skipped because onPageLoad performs the first load; later resumes
     * refresh.
     */
    private boolean firstLoad = true;
    /**
     * 刚打开app时的城市选择
     */
    private static final int REFRESH_HOME_DATA = 2;
    /**
     * 定位成功后
     */
    private static final int SHOW_LOCATION = 3;
    /**
     * When handled, this message opens the package list only if a car with a non-empty id is
     * stored in preferences.
     */
    private static final int OPEN_PACKAGE_LIST = 4;
    /**
     * City name from the latest fix waiting to be matched against the region list; it is reset to
     * empty on each fix, and requestCityList returns early while it is empty.
     */
    private String pendingCity = "";
    /**
     * Each login launch also uses its own request code: 12 for news, 14 for the car card and 13
     * for the module grid.
     */
    private int loginAction = 0;//进入登录页面的动作0.首页跳转1.去消息2.去车辆信息页面3.去预订
    /**
     * Set to 1 before the add-car page or a package page is opened, and read only by the event
     * handler below.
     */
    private int pendingAction = 0;

    @Override
    public boolean initOnCreate() {
        // The EventBus registration here is paired with the checked unregister in onDestroy.
        instance = this;
        cityId = AppPrefs.getCityId(getPageContext());
        setPageTitle(R.string.main);
        EventBus.getDefault().register(this);
        return false;
    }

    /**
     * 延迟数据加载页面后
     */
    @Override
    public void onPageLoad() {
        // Passing true makes handleMessage drive the page load state and start location after a
        // successful load.
        requestMainData(true);
    }

    /**
     * Runs on the main thread; when the posted position value is 1, pendingAction is set to 0
     * unless it already holds 1, and any other value leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnAddCarInfoMainThreadEvent(PositionHolder.Position position) {
        if (position.getValue() == 1 && 1 != pendingAction) {
            pendingAction = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload the data only for a logged-in user, so a guest sees the data from
        // the page load.
        if (firstLoad) {
            firstLoad = false;
        } else {
            if (AppPrefs.isLoggedIn(getPageContext())) {
                requestMainData(false);
            }
            // The label still shows the location_address placeholder text, which means no city has
            // been set yet, so a new fix is requested.
            if (addressText != null && getString(R.string.location_address).equals(addressText.getText().toString().trim())) {
                startLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The location client is stopped before the base class tears down, so no fix can be posted
        // to a destroyed page.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View initView() {
        // Every view lookup happens here; the other methods assume these fields are set and use
        // them without null checks.
        View view = View.inflate(getPageContext(), R.layout.activity_main, null);
        refreshLayout = getViewByID(view, R.id.srl_main);
        topBanner = getViewByID(view, R.id.bv_main_top);
        centerBanner = getViewByID(view, R.id.bv_main_center);
        addressText = getViewByID(view, R.id.tv_main_address);
        newsText = getViewByID(view, R.id.tv_main_news);
        newsRedDot = getViewByID(view, R.id.tv_main_is_have_news);
        carNameText = getViewByID(view, R.id.tv_main_center_car_info_name);
        carSettingText = getViewByID(view, R.id.tv_main_center_car_info_setting);
        carDistanceText = getViewByID(view, R.id.tv_main_center_car_info_distance);
        carDistanceHint = getViewByID(view, R.id.tv_main_center_car_info_dis_hint);
        carTimeText = getViewByID(view, R.id.tv_main_center_car_info_time);
        packageNameText = getViewByID(view, R.id.tv_main_package_name);
        commentCountText = getViewByID(view, R.id.tv_main_comment_count);
        commentMoreText = getViewByID(view, R.id.tv_main_comment_more);

        carLogoImage = getViewByID(view, R.id.img_main_center_car_info_logo);
        packageLogoImage = getViewByID(view, R.id.img_main_package_car_logo);

        moduleGrid = getViewByID(view, R.id.gv_main_module);
        packageGrid = getViewByID(view, R.id.gv_main_package);
        commentList = getViewByID(view, R.id.lv_main_comment);
        addCarText = getViewByID(view, R.id.tv_main_add_car);
        carInfoLayout = getViewByID(view, R.id.ll_main_car_info);

        noLoginCarLayout = getViewByID(view, R.id.ll_main_no_login_car_info);
        yesLoginCarLayout = getViewByID(view, R.id.ll_main_yes_login_car_info);
        packageLayout = getViewByID(view, R.id.ll_main_package);
        scrollView = getViewByID(view, R.id.scrollView_main);
        titleBar = getViewByID(view, R.id.rl_main_top);
        titleText = getViewByID(view, R.id.tv_main_title);
        return view;
    }

    @Override
    public void initValues() {
        // Empties the base class's top layout; the title bar used on this page is rl_main_top from
        // this fragment's own layout.
        getBaseTopLayout().removeAllViews();
        if (AppPrefs.isLoggedIn(getPageContext())) {
            // When the user is logged in, an arguments bundle must exist; the coupon inside it is
            // optional, and a coupon with no name shows no dialog.
            final CouponInfo couponInfo = (CouponInfo) getArguments().getSerializable("coupon");
            if (couponInfo != null && !TextUtils.isEmpty(couponInfo.getCouponName())) {
                DialogHelper.showCouponDialog(getPageContext(), couponInfo, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        // The dialog's button starts the claim request; its result comes back
                        // through handleMessage, which also dismisses the progress dialog.
                        receiveCoupon(couponInfo.getCouponId());
                    }
                });
            }
        }


        // With no saved city the label keeps its layout text, which onResume compares with
        // location_address.
        if (!TextUtils.isEmpty(AppPrefs.getCityName(getPageContext()))) {
            addressText.setText(AppPrefs.getCityName(getPageContext()));
        }
        refreshLayout.setScrollUpChild(scrollView);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.main_base_color);
        // Converts 10 dp and 60 dp to pixels for the start and end offsets of the refresh spinner.
        refreshLayout.setProgressViewOffset(false, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                        .getDisplayMetrics()), (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                        .getDisplayMetrics()));
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        addressText.setOnClickListener(this);
        carInfoLayout.setOnClickListener(this);

        commentMoreText.setOnClickListener(this);
        newsText.setOnClickListener(this);
        // The scroll offset t picks one of three bands: 0 or less gives a transparent bar with
        // white text, 1 to 249 fades in a grey bar, and 250 or more gives the opaque white bar.
        // Example: t = 125 gives scale 0.5 and alpha 127.5, cast to 127, so the bar colour is
        // argb(127, 230, 230, 230).
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    titleBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    titleText.setVisibility(View.GONE);
                    addressText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_white));
                    addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow_bottom, 0);
                    newsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_news, 0, 0, 0);
                } else if (t > 0 && t < 250) {
                    float scale = (float) t / 250;
                    float alpha = (255 * scale);
                    titleBar.setBackgroundColor(Color.argb((int) alpha, 230, 230, 230));
                    addressText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_black));
                    addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_bottom, 0);
                    newsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_news_black, 0, 0, 0);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    addressText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_black));

                    addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_bottom, 0);
                    newsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_news_black, 0, 0, 0);
                    titleBar.setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.white));
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only the first module does anything; the other positions show a "developing" toast.
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                if (position == 0) {
                    if (AppPrefs.isLoggedIn(getPageContext())) {
                        // homeData can be used without a null check because this grid gets its
                        // adapter only in refreshMainView, after homeData is set.
                        if (homeData.getCarInfo() == null || TextUtils.isEmpty(homeData.getCarInfo().getCarName())) {
                            DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
                                    startActivity(intent);
                                    // The flag is set after the add-car page has been started, and
                                    // only when the user accepts the dialog.
                                    pendingAction = 1;
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }
                        // Request code 11 has no branch in onActivityResult, so nothing happens on
                        // return.
                        Intent intent = new Intent(getPageContext(), PackageListActivity.class);
                        startActivityForResult(intent, 11);
                    } else {
                        loginAction = 3;
                        Intent intent = new Intent(getPageContext(), LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.developing);
                }
            }
        });
        // Positions index the same package list that refreshMainView gives to PackageAdapter, so
        // item n opens package n.
        packageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
                intent.putExtra("packageId", homeData.getPackageList().get
                        (position).getPackageId());
                intent.putExtra("mark", "1");
                intent.putExtra("isMain", true);
                pendingAction = 1;
                startActivityForResult(intent, 11);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_address:
                // The city picker opens with request code 10 only when requestPermissionsIfNeeded
                // returns false.
                if (!requestPermissionsIfNeeded(Permissions.locationPermissions, getString(R.string.permission_gps)))
                    startActivityForResult(new Intent(getPageContext(), ChooseCityActivity.class), 10);
                break;
            case R.id.tv_main_news:
                if (AppPrefs.isLoggedIn(getPageContext())) {

                    startActivity(new Intent(getPageContext(), NewsListActivity.class));
                } else {
                    loginAction = 1;
                    Intent intent = new Intent(getPageContext(), LoginActivity.class);
                    startActivityForResult(intent, 12);
                }
                break;
            case R.id.ll_main_car_info:
                if (AppPrefs.isLoggedIn(getPageContext())) {
                    // When logged in with no car name, the add-car page opens; otherwise the car
                    // list opens.
                    if (homeData.getCarInfo() == null || TextUtils.isEmpty(homeData.getCarInfo().getCarName())) {
                        startActivity(new Intent(getPageContext(), AddCarFirstActivity.class));
                    } else {
                        startActivity(new Intent(getPageContext(), MyCarListActivity.class));
                    }
                } else {
                    loginAction = 2;
                    Intent intent = new Intent(getPageContext(), LoginActivity.class);
                    startActivityForResult(intent, 14);
                }
                break;
            case R.id.tv_main_comment_more:
                Intent intent = new Intent(getPageContext(), UserCommentListActivity.class);
                // Passing "0" as package_id asks the comment page for comments not tied to one
                // package.
                intent.putExtra("package_id", "0");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Called by CommentAdapter through setListener; positions index homeData's comment list, which
     * is the list the adapter was built with.
     */
    @Override
    public void onItemClick2(int position, View v) {
        switch (v.getId()) {
            case R.id.tv_comment_package_name:
                Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
                intent.putExtra("packageId", homeData.getCommentList().get
                        (position).getPackageId());
                intent.putExtra("mark", "1");
                intent.putExtra("isMain", true);
                pendingAction = 1;
                startActivityForResult(intent, 11);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled whatever the result code is: the permission is checked again,
        // and location starts only when requestPermissionsIfNeeded returns false.
        if (1 == requestCode) {
            if (!requestPermissionsIfNeeded(Permissions.locationPermissions, getString(R.string.please_open_location))) {
                startLocation();
            }
        } else if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // A city picker result overwrites the saved id and name under the keys that
                // AppPrefs reads back, updates the label and reloads the data without changing the
                // page load state.
                case 10:
                    if (data != null) {
                        String name = data.getStringExtra("city_name");
                        cityId = data.getStringExtra("city_id");
                        AppPrefs.putPrefString(getPageContext(), "city_id", data.getStringExtra("city_id"));
                        AppPrefs.putPrefString(getPageContext(), "city_name", name);
                        addressText.setText(name);
                        requestMainData(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The result goes to the handler as what 0, with arg1 holding the response code, arg2 set to 1
     * for a page load and 0 otherwise, and obj holding the server message text.
     */
    private void requestMainData(final boolean fromPageLoad) {
        carModelId = AppPrefs.getPrefString(getPageContext(), "car_model_id");
        if (TextUtils.isEmpty(carModelId)) {
            carModelId = "0";
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // cityId is read on the worker thread when it runs, so a city changed just before
                // the call is the one sent.
                String json = UserApi.getHomeInfo(cityId,
                        carModelId, AppPrefs.getUserId(getPageContext()));
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    // homeData is replaced on this worker thread once parsed, and only when the
                    // code is 100. The main thread reads it after the message arrives, so a failed
                    // request leaves the previous data in place.
                    HomeData data = new HomeData(json);
                    data.parseData();
                    homeData = data;
                }
                Message msg = getHandler().obtainMessage();
                msg.what = 0;
                msg.arg1 = code;
                msg.arg2 = fromPageLoad ? 1 : 0;
                msg.obj = MessageUtils.getMessage(json);
                sendHandlerMessage(msg);
            }
        }.start();
    }

    /**
     * 领取优惠券
     */
    private void receiveCoupon(final String couponId) {
        // The progress dialog stays up until the next handled message, because handleMessage
        // dismisses it for every message.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String json = UserApi.addUserCoupon(couponId, AppPrefs.getUserId(getPageContext()));
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                // A success is posted with what 1, which handleMessage shows as a toast of the
                // server message.
                if (100 == code) {
                    MessageUtils.sendMessage(getHandler(), 1, code, msg);
                } else {
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }.start();
    }

    /**
     * Rebuilds the whole page from homeData, and works the same on first load, refresh and city
     * change.
     */
    private void refreshMainView() {
        if (homeData == null) {
            return;
        }
        int height;
        // No car id means no bound car: the stored car info is cleared, the guest card is shown,
        // and the card is 104 dp tall instead of 120.
        if (homeData.getCarInfo() == null || TextUtils.isEmpty(homeData.getCarInfo().getCarId())) {
            AppPrefs.clearCarInfo(getPageContext());
            packageLogoImage.setImageResource(R.drawable.main_default_car_head);
            packageNameText.setText(R.string.hot_package_info);
            noLoginCarLayout.setVisibility(View.VISIBLE);
            yesLoginCarLayout.setVisibility(View.GONE);
            height = DensityUtils.dip2px(getPageContext(), 104);
        } else {
            packageLayout.setVisibility(View.VISIBLE);
            packageGrid.setVisibility(View.VISIBLE);
            packageGrid.setFocusable(false);
            noLoginCarLayout.setVisibility(View.GONE);
            yesLoginCarLayout.setVisibility(View.VISIBLE);
            height = DensityUtils.dip2px(getPageContext(), 120);
            CarInfo info = homeData.getCarInfo();
            // The car is stored so that OPEN_PACKAGE_LIST can check it from preferences later.
            AppPrefs.saveCarInfo(getPageContext(), info);
            packageNameText.setText(info.getCarBrandName() + getString(R.string.recommend_package));
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R
                    .drawable.default_head_circle, info.getCarbrandLogo
                    (), carLogoImage);
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R
                    .drawable.default_head_circle, info.getCarbrandLogo
                    (), packageLogoImage);
            carNameText.setText(info.getCarName());
            carTimeText.setText(info.getLastAppointmentDays() + getString(R
                    .string.main_day));
            // Empty mileage shows a red bold "no history" hint; otherwise the distance is shown
            // with a "km" suffix and a normal grey hint.
            if (TextUtils.isEmpty(info.getCurrentMileage())) {
                carDistanceText.setVisibility(View.GONE);
                carDistanceHint.setText(R.string.now_no_save_history);
                carDistanceHint.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_car_num_red_ext_color));
                carDistanceHint.getPaint().setFakeBoldText(true);
            } else {
                // This visibility does not last: the package-list check further down sets
                // packageGrid's final visibility.
                packageGrid.setVisibility(View.GONE);
                carDistanceText.setVisibility(View.VISIBLE);
                carDistanceText.setText(info.getCurrentMileage() + "km");
                carDistanceHint.setText(R.string.main_car_info_hint1);
                carDistanceHint.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_gray));
                carDistanceHint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, height);
        // The negative 48 dp top margin shifts the car card upward by that amount over the view
        // above it.
        params.topMargin = DensityUtils.dip2px(getPageContext(), -48);
        carInfoLayout.setLayoutParams(params);

        ModuleAdapter moduleAdapter = new ModuleAdapter(getPageContext(), homeData
                .getModuleImgList());
        moduleGrid.setAdapter(moduleAdapter);

        //添加套餐数据
        if (homeData.getPackageList() == null || homeData.getPackageList().size() <= 0) {
            packageGrid.setVisibility(View.GONE);
        } else {
            packageGrid.setVisibility(View.VISIBLE);
        }
        PackageAdapter packageAdapter = new PackageAdapter(getPageContext(), homeData
                .getPackageList());
        packageGrid.setAdapter(packageAdapter);

        //消息
        if (TextUtils.isEmpty(homeData.getNotReadCount())) {
            newsRedDot.setVisibility(View.GONE);
        } else {
            if (NumberUtils.parseIntOrDefault(homeData.getNotReadCount(), 0) > 0) {
                newsRedDot.setVisibility(View.VISIBLE);
            } else {
                newsRedDot.setVisibility(View.GONE);
            }
        }
        // The top banner is always set up, even with no adverts, because setupBanner puts a blank
        // page in their place.
        setupBanner(topBanner, 1, homeData.getAdvertList());
        commentCountText.setText(String.format(getString(R.string.main_comment_count), homeData.getCommentCount()));
        if (homeData.getCommentList() == null || homeData.getCommentList().size() <= 0) {
            commentList.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            CommentAdapter adapter = new CommentAdapter(getPageContext(), homeData.getCommentList());
            // Comment item clicks come back to onItemClick2.
            adapter.setListener(this);
            commentList.setAdapter(adapter);
        }
        if (homeData.getCenterAdvertList() == null || homeData.getCenterAdvertList().size() <= 0) {
            centerBanner.setVisibility(View.GONE);
        } else {
            centerBanner.setVisibility(View.VISIBLE);
            setupBanner(centerBanner, 2, homeData.getCenterAdvertList());
        }
    }

    /**
     * Type 1 is the top banner and type 2 is the centre banner; the layout params class follows
     * each banner's parent layout. Example: a 1080 px wide screen gives the top banner 1080 by 720
     * (width × 2 / 3) and the centre banner 1080 by 270 (width / 4).
     */
    private void setupBanner(BannerView banner, final int type, List<Advert> list) {
        banner.setIndicatorRes(R.drawable.banner_indicator_normal_community,
                R.drawable.banner_indicator_selected_community);
        banner.setIndicatorVisible(true);
        int width = ScreenUtils.getScreenWidth(getPageContext());
        if (1 == type) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (width, width * 2 / 3);
            banner.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(width, width / 4);
            banner.setLayoutParams(params);
        }
        List<String> imgList = new ArrayList<>();
        // An empty or null list becomes one blank image and one blank Advert. The pages and
        // the click listener stay the same length, so index n in one matches index n in the other.
        if (list == null || list.size() == 0) {
            imgList.add("");
            list = new ArrayList<>();
            list.add(new Advert());
        } else {
            for (Advert info : list) {
                imgList.add(info.getBigImage());
            }
        }
        // The click listener gets the same list used to build the image pages, so page n links to
        // advert n.
        banner.setBannerPageClickListener(new BannerLinkClickListener(getPageContext(), list));
        // Each banner's placeholder image matches its shape: 3:2 for the top banner and 4:1 for
        // the centre one.
        banner.setPages(imgList, new BannerLoaderCreator() {
            @Override
            public BannerLoader createLoader() {
                return createUrlLoader();
            }

            public BannerUrlLoader createUrlLoader() {
                if (1 == type) {
                    return new BannerUrlLoader(ImageLoader.ImageShape.RECTANGLE, R.drawable.default_img_3_2);
                } else {
                    return new BannerUrlLoader(ImageLoader.ImageShape.RECTANGLE, R.drawable.default_img_4_1);
                }
            }
        });
        if (1 == type) {
            banner.start();
        } else {
            // The centre banner auto-scrolls only when homeData holds more than one centre advert.
            // This reads homeData, not the list passed in. The top banner always starts.
            if (homeData.getCenterAdvertList() != null && homeData.getCenterAdvertList().size() > 1) {
                banner.start();
            }
            banner.setIndicatorHeight(DensityUtils.dip2px(getPageContext(), 10));
        }
    }

    /**
     * Uses the application context so the client does not hold the activity; a new listener is
     * registered on every call.
     */
    private void initLocationClient() {
        LocationClientOption option;
        locationClient = new LocationClient(
                getActivity().getApplicationContext());
        option = new LocationClientOption();
        LocationReceiver locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the Baidu latitude and longitude coordinate system, so the coordinates saved
        // under "la" and "lo" are in that system.
        option.setCoorType("bd09ll");
        option.setScanSpan(500);
        // Address data must be requested so that BDLocation.getCity is filled, which the city
        // matching in handleMessage needs.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);
        locationClient.setLocOption(option);
    }

    /**
     * Stopping the old client before building a new one keeps a single active client and listener.
     */
    private void startLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
        initLocationClient();
        if (locationClient != null) {
            locationClient.start();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Worker-thread results can arrive after the page is gone, so they are dropped here.
        if (isPageDestroy()) {
            return;
        }
        // Every message ends the progress dialog and the refresh spinner, so a pull-to-refresh
        // stops spinning on the first result that comes back, a location fix included.
        TipUtils.getInstance().dismissProgressDialog();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                break;
            case 100:
                if (-1 == msg.arg1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.net_error);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                }
                break;
            case 0:
                // Only the page load sets the load state; on success the view is filled, then
                // location starts, which may switch the city and reload.
                if (1 == msg.arg2) {
                    if (100 == msg.arg1) {
                        changeLoadState(LoadState.SUCCESS);
                        //刷新数据
                        refreshMainView();
                        if (homeData != null) {
                            //定位
                            startLocation();
                        }

                    } else {
                        changeLoadState(LoadState.FAILED);
                    }
                } else if (100 == msg.arg1) {
                    refreshMainView();
                }
                break;
            case SHOW_LOCATION:
                BDLocation location = (BDLocation) msg.obj;

                if (isPageDestroy()) {
                    return;
                }
                // Coordinates are saved before the city is worked out, so they are stored even
                // when no city matches.
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
                AppPrefs.putPrefString(getPageContext(), "la", latitude);
                AppPrefs.putPrefString(getPageContext(), "lo", longitude);
                final String oldCityName = AppPrefs.getCityName(getPageContext());
                cityName = "";
                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                    // The package_city string is removed from the located name so it can match the
                    // stored names and the region names exactly.
                    cityName = location.getCity().replace(getString(R.string.package_city), "");
                }
                pendingCity = "";
                // No saved city means the located one is adopted without asking; a different city
                // asks the user first; the same city just reloads. Example: saved "A" and located
                // "B" shows the change dialog.
                if (TextUtils.isEmpty(oldCityName)) {
                    pendingCity = cityName;
                    requestCityList();
                } else if (!oldCityName.equals(cityName)) {
                    DialogHelper.showSelectDialog(getPageContext(), 1, "", String.format(getString(R.string.is_change_location), cityName), new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            pendingCity = cityName;
                            requestCityList();
                        }
                    }, new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            requestMainData(false);
                        }
                    });
                } else {
                    addressText.setText(oldCityName);
                    requestMainData(false);
                }
                // The client is stopped after the first fix that reaches this case. startLocation
                // stops the previous client and builds a new one each time, so every refresh or
                // resume gets one fresh fix.
                locationClient.stop();
                break;
            case REFRESH_HOME_DATA:
                boolean needRefresh = false;
                // A linear search for an exact name match; if nothing matches, no city data
                // changes and no reload is started.
                if (cityList != null && cityList.size() > 0) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (pendingCity.equals(cityList.get(i).getRegionName())) {
                            cityId = cityList.get(i).getRegionId();
                            // City id, name and coordinates are saved together, so the preferences
                            // always describe one place.
                            AppPrefs.putPrefString(getPageContext(), "city_id", cityId);
                            AppPrefs.putPrefString(getPageContext(), "city_name", pendingCity);
                            AppPrefs.putPrefString(getPageContext(), "la", latitude);
                            AppPrefs.putPrefString(getPageContext(), "lo", longitude);
                            addressText.setText(pendingCity);
                            needRefresh = true;
                            break;
                        }
                    }
                }
                if (needRefresh) {
                    requestMainData(false);
                }
                break;
            case OPEN_PACKAGE_LIST:
                // Reads the car that refreshMainView stored, not homeData, so it works even before
                // homeData has loaded.
                CarInfo carInfo = AppPrefs.getCarInfo(getActivity());
                if (carInfo == null || TextUtils.isEmpty(carInfo.getCarId())) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.no_have_love_car);
                } else {
                    Intent intent = new Intent(getPageContext(), PackageListActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void requestCityList() {
        // An empty pendingCity, for example from a fix with no city, ends the city flow and sends
        // no request.
        if (TextUtils.isEmpty(pendingCity)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = UserApi.getRegionList();
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    Region region = new Region(json);
                    cityList = region.parseRegions();
                    MessageUtils.sendMessage(getHandler(),
                            REFRESH_HOME_DATA, code, MessageUtils.getMessage(json));
                } else {
                    // A failed region request goes to the handler's error path, and pendingCity is
                    // left unmatched.
                    MessageUtils.sendMessage(getHandler(), code, MessageUtils.getMessage(json));

                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only restarts location; the data reload follows from the fix, or from a
        // failed fix in LocationReceiver.
        startLocation();
    }

    /**
     * 实现实位回调监听
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A failed fix logs the location type and reloads the data with the saved city, so the
            // page still refreshes without a location.
            if (LocationUtils.isLocationSuccess(location)) {
                Message msg = getHandler().obtainMessage();
                msg.obj = location;
                // The result is posted through the handler so that the UI and preference work
                // happens in handleMessage.
                msg.what = SHOW_LOCATION;
                sendHandlerMessage(msg);
            } else {
                LogUtils.i("main_location", "location failed.location type is:"
                        + location.getLocType());
                requestMainData(false);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {

        }
    }
}
