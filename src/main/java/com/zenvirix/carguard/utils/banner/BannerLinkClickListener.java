/*
 * Routes a tap on an advert banner slide by the advert's numeric type. Web-link types open a web
 * view, and the package type opens the package details screen with that advert's key id.
 */
package com.zenvirix.carguard.utils.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvirix.carguard.model.Advert;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;

import java.util.List;

/**
 * 轮播链接
 *
 */
public class BannerLinkClickListener implements BannerView.OnBannerClickListener {
	private Context context;
	private List<Advert> adverts;

	/**
	 * Creates a new instance.
	 *
	 * @param context 上下文
	 * @param links 链接
	 */
	public BannerLinkClickListener(Context context, List<Advert> links) {
		this.adverts = links;
		this.context = context;
	}

	@Override
	public void onBannerClick(View view, int position) {
		// The position indexes the advert list directly, so the list must match the banner's slide
		// order.
		Advert advert = adverts.get(position);
		// A type that is not a number parses to 0. Like any other unlisted type, it falls to the
		// default branch and nothing happens.
		switch (NumberUtils.parseIntOrDefault(advert.getAdvertType(), 0)){
			case 1:
			case 2: {
				String titleString = advert.getAdvertTitle();
				// Titles over ten characters are cut to the first ten; for example, a 14-character
				// title keeps characters 0 to 9.
				if (titleString.length()>10){
					titleString = titleString.substring(0,10);
				}
				Intent intent = new Intent(context, WebViewHelperActivity.class);
				intent.putExtra("title",titleString);
				intent.putExtra("url", advert.getLinkUrl());
				context.startActivity(intent);
				break;
			}
			case 3:{
				Intent intent = new Intent(context, PackageInfoActivity.class);
				intent.putExtra("packageId", advert.getKeyId());
				intent.putExtra("mark","1");
				intent.putExtra("isMain",true);
				context.startActivity(intent);
				break;
			}
			default:
				break;
		}
	}
}
