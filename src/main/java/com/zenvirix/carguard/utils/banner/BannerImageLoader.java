package com.zenvirix.carguard.utils.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolder;

/**
 * 轮播图图片加载
 *
 */

public class BannerImageLoader implements BannerHolder<ImageInfo> {
    /**
     * Set by createView; updateView draws into whichever view createView inflated most recently.
     */
    private ImageView imageView;
    private ImageLoader.ImageShape shape;
    private int defaultImageId;

    /**
     * Creates a new instance.
     *
     * @param shape          image shape
     * @param defaultImageId default image id
     */
    public BannerImageLoader(ImageLoader.ImageShape shape, int defaultImageId) {
        // Only ROUND gets rounded corners; every other shape, including CIRCLE, loads as a plain
        // image.
        this.shape = shape;
        this.defaultImageId = defaultImageId;
    }

    /**
     * Inflates the banner item view.
     *
     * @param context Context
     * @return View
     */
    @Override
    public View createView(Context context) {
        // Inflating with a null parent skips any parent layout params, so the banner container
        // decides the size.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_normal, null);
        this.imageView = view.findViewById(R.id.banner_normal_image);
        return view;
    }

    /**
     * Loads the item's image into the banner view.
     *
     * @param context  Context
     * @param position int
     * @param data     ImageItem
     */
    @Override
    public void updateView(Context context, int position, ImageInfo data) {
        if (ImageLoader.ImageShape.ROUND == shape) {
            // A defaultImageId of zero or less falls back to default_img inside ImageLoader.
            ImageLoader.getInstance().loadRoundImage(context, this.defaultImageId, data.getSourceImage(), imageView);
        } else {
            ImageLoader.getInstance().loadImage(context, this.defaultImageId, data.getSourceImage(), imageView);
        }
    }

}
