/*
 * Opens the full-screen image browser when a banner slide is tapped. It passes the whole image
 * list and the tapped index, so the browser starts on that slide.
 */
package com.zenvirix.carguard.utils.banner;

import android.content.Context;
import android.view.View;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;

import java.util.ArrayList;

/**
 * Describe:页面轮播图点击事件监听
 */
public class BannerImageClickListener implements BannerView.OnBannerClickListener {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片地址列表
     */
    private ArrayList<? extends ImageInfo> images;

    /**
     * Creates a new instance.
     *
     * @param context 上下文
     * @param links   图片地址列表
     */
    public BannerImageClickListener(Context context, ArrayList<? extends ImageInfo> links) {
        this.context = context;
        this.images = links;
    }

    @Override
    public void onBannerClick(View view, int position) {
        // The banner position is used directly as the list index, so the list must hold the images
        // in the same order the banner shows them.
        ImageLoader.getInstance().openImageBrowser(context, images, position);
    }

}
