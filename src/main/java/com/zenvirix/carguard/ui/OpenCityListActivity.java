/*
 * City picker. It loads the list of open cities on a background thread, reverses it and shows it
 * with a letter sidebar. The load result goes to the handler as message 0 with the response code
 * in arg1: 100 builds the adapter, -1 shows the failed state and any other code shows no data.
 * Touching a letter scrolls the surrounding ScrollView to the first city with that letter and
 * flashes the letter for one second. Picking a city returns its id and name with RESULT_OK.
 */
package com.zenvirix.carguard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.albetia.hhbaseutils.view.letterview.HHLetterListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.BrandIndexAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.goodspackage.OpenCity;

import java.util.Collections;
import java.util.List;

/**
 * 当前正在开通的城市列表
 *
 */
public class OpenCityListActivity extends BaseDataActivity implements HHLetterListView.OnTouchingLetterChangedListener, ItemClickListener {
    private TextView localCityText, letterHintText;
    private HHAtMostListView cityListView;
    private HHLetterListView letterListView;
    private ScrollView scrollView;
    /**
     * Null until a load succeeds. It is written on the load thread, and the adapter and the click
     * handler use it only after the success message.
     */
    private List<OpenCity> cities;
    private BrandIndexAdapter cityAdapter;
    /**
     * Removed and posted again on every letter change, so the hint hides one second after the last
     * change.
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            if (letterHintText != null) {
                letterHintText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.open_city);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadCityList();
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_open_city, null);
        localCityText = getViewByID(view, R.id.tv_open_city_local);
        letterHintText = getViewByID(view, R.id.tv_open_city_letter);
        cityListView = getViewByID(view, R.id.lv_open_city);
        letterListView = getViewByID(view, R.id.hh_let_lv_open_city);
        scrollView = getViewByID(view, R.id.scrollView);
        return view;
    }

    @Override
    public void initValues() {
        // The "name" extra is the located city; when it is missing or empty, the location-failed
        // text is shown instead.
        if (TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            localCityText.setText(getString(R.string.appoint_location_address) + "  " + getString(R.string.hh_location_failed));
        } else {
            localCityText.setText(getString(R.string.appoint_location_address) + "  " + getIntent().getStringExtra("name"));
        }
    }

    @Override
    public void initListeners() {
        letterListView.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onItemClick2(int position, View view) {
        Intent intent = new Intent();
        // position indexes cities in its reversed order, the same list the adapter was built from.
        intent.putExtra("id", cities.get(position).getCityId());
        intent.putExtra("name", cities.get(position).getCityName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        if (null != cityAdapter) {
            // Returns -1 when no city matches the letter; the touch is then ignored.
            int position = cityAdapter.getPositionByLetter(letter);
            if (position != -1) {
                // Uses the position as a child index of the list and scrolls the ScrollView, not
                // the list, to that row's top.
                View view = cityListView.getChildAt(position);
                scrollView.scrollTo(0, view.getTop());
                letterHintText.setText(letter);
                letterHintText.setVisibility(View.VISIBLE);
                getHandler().removeCallbacks(hideHintTask);
                getHandler().postDelayed(hideHintTask, 1 * 1000);
            }
        }
    }

    private void initCityAdapter() {
        cityAdapter = new BrandIndexAdapter(getPageContext(), cities);
        cityAdapter.setListener(this);
        cityListView.setAdapter(cityAdapter);
    }

    private void loadCityList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = PackageApi.getOpenCityList();
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    OpenCity openCity = new OpenCity(json);
                    cities = openCity.parseList();
                    // Reversed in place. For example, a server order [A, B, C] is shown as [C, B,
                    // A].
                    Collections.reverse(cities);
                }

                Message msg = getNewHandlerMessage();
                msg.what = 0;
                // The response code travels in arg1 for processHandlerMsg to map to a load state.
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        if (msg.what == 0) {
            switch (msg.arg1) {
                case 100:
                    changeLoadState(LoadState.SUCCESS);
                    // The adapter is created only after a successful load, so letter touches
                    // before that do nothing.
                    initCityAdapter();
                    break;
                case -1:
                    changeLoadState(LoadState.FAILED);
                    break;
                default:
                    changeLoadState(LoadState.NODATA);
                    break;
            }


        }

    }

}
