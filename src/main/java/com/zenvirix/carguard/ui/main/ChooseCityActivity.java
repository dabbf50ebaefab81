/*
 * Lets the user pick a city and returns it to the caller as city_id and city_name extras with
 * RESULT_OK. Two background jobs run independently. loadCities, started from onPageLoad, posts
 * what 0, and the handler then sorts the regions and binds them to an alphabetic list with a
 * letter sidebar. startLocation, started from initValues, posts what 1, and the handler matches
 * the located city against the loaded regions in the list header. The header view's tag records
 * the location state: -1 means not located yet, 0 a matched region, 1 a city not in the list, and
 * 2 a failed location. Only tag 0 makes the header clickable.
 */
package com.zenvirix.carguard.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.albetia.hhbaseutils.listener.OnPageChangedListener;
import com.albetia.hhbaseutils.LocationUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.albetia.hhbaseutils.view.letterview.HHLetterListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.BrandAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.comment.Region;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.Collections;
import java.util.List;

public class ChooseCityActivity extends BaseDataActivity implements OnPageChangedListener, HHLetterListView.OnTouchingLetterChangedListener, ItemClickListener {
    private HHLetterListView letterListView;
    private HHAtMostListView cityListView;
    private TextView letterHintView, localCityLabel, localCityNameView;
    private ScrollView scrollView;
    private List<Region> cityList;
    private BrandAdapter cityAdapter;
    /**
     * Set only when the located city matches a region name, and read by the header click to build
     * the result.
     */
    private String cityName, cityId;

    @Override
    public void onPageLoad() {
        //获得城市列表
        loadCities();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.city_choose);
        return false;
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_city, null);
        letterListView = getViewByID(view, R.id.hh_let_lv);
        cityListView = getViewByID(view, R.id.hh_most_lv);
        letterHintView = getViewByID(view, R.id.tv_hhlv_choose);
        scrollView = getViewByID(view, R.id.sv_chat);
        return view;
    }

    @Override
    public void initValues() {
        letterHintView.setVisibility(View.GONE);
        View headView = View.inflate(getPageContext(), R.layout.include_city_top, null);
        localCityLabel = getViewByID(headView, R.id.tv_local_city);
        localCityNameView = getViewByID(headView, R.id.tv_local_city_name);
        cityListView.addHeaderView(headView);
        // The click handler casts this tag to Integer, so it must always hold an int. The value -1
        // keeps the header inert until a location result arrives.
        localCityNameView.setTag(-1);
        startLocation();
    }

    @Override
    public void initListeners() {
        // 导航栏上面字母点击监听
        letterListView.setOnTouchingLetterChangedListener(this);
        localCityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int localFlag = (Integer) view.getTag();
                if (localFlag == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("city_name", cityName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onItemClick2(int position, View view) {
        switch (view.getId()){
            case R.id.ll_item_add_car_brand_content:
                LogUtils.log("dev_a","localId=="+cityList.get(position).getRegionId()+"=="
                        +cityList.get(position).getParentId()+"=="
                        +cityList.get(position).getLayerId()+"=="
                        +cityList.get(position).getRegionName());
                Intent intent = new Intent();
                // The position indexes cityList directly. This works because the list was sorted
                // in place before the adapter was built on it, so adapter rows and list indices
                // match.
                intent.putExtra("city_id",cityList.get(position).getRegionId());
                intent.putExtra("city_name",cityList.get(position).getRegionName());
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChanged(com.albetia.hhbaseutils.view.BasePager basePager, int page) {

    }

    //开始定位
    private void startLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback may not run on the UI thread, so it only wraps the BDLocation in a
                // what-1 message for processHandlerMsg.
                LocationUtils.with(getApplicationContext(), 500)
                        .startLocation(new LocationUtils.OnLocationListener() {
                            @Override
                            public void onLocation(BDLocation bdLocation) {
                                LogUtils.log("dev_b", "定位结束");
                                Message msg = getNewHandlerMessage();
                                msg.what = 1;
                                msg.obj = bdLocation;
                                sendHandlerMessage(msg);
                            }
                        });
            }
        }).start();
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        if (null != cityAdapter) {
            // The value -1 means no city starts with that letter, and then nothing happens. The
            // header occupies child 0, so the child index is shifted. For example, letter position
            // 3 with one header gives child 4. The list sits inside the ScrollView, which is
            // scrolled to that child's top.
            int position = cityAdapter.getPositionByLetter(letter);
            if (position != -1) {
                //设置选择项
                View selectView = cityListView.getChildAt(position + cityListView.getHeaderViewsCount());
                scrollView.scrollTo(0, selectView.getTop());
                letterHintView.setText(letter);
                letterHintView.setVisibility(View.VISIBLE);
                // Removing the pending runnable before reposting it means the hint hides 1000 ms
                // after the last letter touch, not the first.
                getHandler().removeCallbacks(hideHintRunnable);
                getHandler().postDelayed(hideHintRunnable, 1000);
            }
        }
    }

    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != letterHintView) {
                letterHintView.setVisibility(View.GONE);
            }
        }
    };

    //获得城市信息
    private void loadCities() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserApi.getRegionList();
                int code = JsonUtils.parseCode(result);
                 // The list is parsed and assigned here even when the code reports failure. It is
                 // assigned on the worker thread and only read on the UI thread after the message
                 // is sent.
                 cityList = new Region(result).parseRegions();
                Message msg = getNewHandlerMessage();
                msg.arg1 = code;
                msg.what = 0;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void bindCityAdapter() {
        if (null != cityList) {
            // Sorts by Region's natural ordering, in place, which the letter lookup and row
            // positions rely on.
            Collections.sort(cityList);
            cityAdapter = new BrandAdapter(getPageContext(), cityList);
            cityAdapter.setListener(this);
            cityListView.setAdapter(cityAdapter);
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // arg1 carries the server code: 100 shows the list, 101 shows the no-data state
                // and anything else shows failure.
                switch (msg.arg1) {
                    case 100:
                        changeLoadState(com.albetia.hhbaseutils.state.LoadState.SUCCESS);
                        bindCityAdapter();
                        break;
                    case 101:
                        changeLoadState(com.albetia.hhbaseutils.state.LoadState.NODATA);
                        break;
                    default:
                        changeLoadState(com.albetia.hhbaseutils.state.LoadState.FAILED);
                        break;
                }
                break;
            case  1:
                BDLocation location = (BDLocation) msg.obj;
                if (LocationUtils.isLocationSuccess(location)) {
                    String city = location.getCity();
                    if (!TextUtils.isEmpty(city)) {
                        localCityLabel.setText(R.string.now_location);
                        localCityNameView.setText(city);
                        // Every occurrence of the "shi" string resource is removed before the
                        // exact comparison with region names. If the regions have not loaded yet,
                        // the match below is skipped and the tag stays -1.
                        city = city.replace(getString(R.string.shi), "");
                        if (null != cityList && cityList.size() > 0) {
                            int localFlag = 1;
                            // The first exact name match wins, and the loop stops there.
                            for (int i = 0; i < cityList.size(); i++) {
                                if (city.equals(cityList.get(i).getRegionName())) {
                                    localFlag = 0;
                                    cityName = cityList.get(i).getRegionName();
                                    cityId = cityList.get(i).getRegionId();
                                    break;
                                }
                            }

                            if (localFlag == 0) {
                                localCityNameView.setText(city);
                                localCityNameView.setTag(0);
                            } else {
                                // The located city is not among the regions, so a not-open note is
                                // appended and tag 1 keeps the header inert.
                                localCityNameView.setText(city + getString(R.string.hh_location_city_open_no));
                                localCityNameView.setTag(1);
                            }
                        }


                        LogUtils.log("dev_c", "定位设置成功");
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // The coordinates are saved as strings under "la" and "lo" whenever a city
                        // name was found, whether or not it matched a region.
                        AppPrefs.putPrefString(this.getApplicationContext(), "la", "" + latitude);
                        AppPrefs.putPrefString(this.getApplicationContext(), "lo", "" + longitude);
                    } else {
                        localCityNameView.setText(R.string.hh_location_failed);
                        localCityNameView.setTag(2);
                    }
                } else {
                    localCityNameView.setText(R.string.hh_location_failed);
                    localCityNameView.setTag(2);
                }
                break;
        }
    }
}
