/*
 * Full-screen popup for the add-car flow that shows a title, a round image and a list built by
 * CarSeriesAdapter. The constructor inflates the layout, sets size, focus, outside touch,
 * animation and a transparent background. A tap on the root view closes the popup. bindData fills
 * the views and can be called again to replace their contents.
 */
package com.zenvirix.carguard.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.mycar.CarSeriesAdapter;
import com.zenvirix.carguard.model.car.CarBrand;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class AddCarFirstPopup extends PopupWindow {

	/**
	 * Kept so bindData can pass it to the image loader and the adapter.
	 */
	private Context context;
	private final TextView titleView;
	private final ImageView imageView;
	private final HHAtMostListView carListView;

	public AddCarFirstPopup(final Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.pop_add_car_first, null);
		titleView = ViewHelper.findView(view, R.id.tv_add_car_first_pop);
		imageView = ViewHelper.findView(view, R.id.img_add_car_first_pop);
		carListView = ViewHelper.findView(view, R.id.lv_add_car_first_pop);
		carListView.setFocusable(false);
		// 设置PopupWindow的View
		this.setContentView(view);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow外部可触摸
		this.setOutsideTouchable(true);
		// 设置PopupWindow弹出窗体可聚焦
		this.setFocusable(true);
		// 设置动画
		this.setAnimationStyle(R.style.add_car_first_anim_style);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
				R.color.transparent)));

		// Only taps that reach the root view itself close the popup. A child that handles its own
		// clicks, such as a list row, does not trigger this.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

    public void bindData(List<CarBrand> list, String url, String title) {
        titleView.setText(title);
        ImageLoader.getInstance().loadCircleImage(context, R.drawable.default_img_circle, url, imageView);
        // The context is cast to AddCarFirstActivity, so the popup must be built with that
        // activity. Any other context throws ClassCastException here.
        CarSeriesAdapter adapter = new CarSeriesAdapter(context, list, ((AddCarFirstActivity)context));
        carListView.setAdapter(adapter);
    }
}
