/*
 * Lists candidate goods with image, name, optional volume, tags and price in their own row layout,
 * with no count and no click handling. Rows recycle through a holder kept in the view tag, and
 * each bind resets every field from the item at that position.
 */
package com.zenvirix.carguard.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class ReplaceGoodsAdapter extends BaseListAdapter<PackageGoods> {

    private String label;

    public ReplaceGoodsAdapter(Context context, List<PackageGoods> list, String label) {
        super(context, list);
        this.label = label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplaceGoodsViewHolder holder;
        // Only a new row inflates item_replace_goods_list and looks up its views.
        if (convertView == null) {
            holder = new ReplaceGoodsViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_replace_goods_list, null);
            holder.goodsImage = ViewHelper.findView(convertView, R.id.iv_replace_goods_list_goods_img);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_replace_goods_list_goods_name);
            holder.tagLayout = ViewHelper.findView(convertView, R.id.ll_replace_goods_list_goods_tag);
            holder.volumeText = ViewHelper.findView(convertView, R.id.tv_replace_goods_list_volume);
            holder.priceText = ViewHelper.findView(convertView, R.id.tv_replace_goods_list_goods_price);
            convertView.setTag(holder);
        } else {
            holder = (ReplaceGoodsViewHolder) convertView.getTag();
        }

        PackageGoods goods = getList().get(position);
        // Loads the goods image with default_img_round as the placeholder resource.
        ImageLoader.getInstance().loadRoundImage(getContext(), R.drawable.default_img_round, goods.getImageUrl(), holder.goodsImage);
        holder.nameText.setText(goods.getName());
        // A positive integer volume string such as "500" shows through package_format_volume. "0",
        // "" or non-numeric text hides the view with GONE, so a recycled row drops any earlier
        // volume.
        if (NumberUtils.parseIntOrDefault(goods.getVolume(), 0) > 0) {
            holder.volumeText.setVisibility(View.VISIBLE);
            holder.volumeText.setText(String.format(getContext().getString(R.string.package_format_volume), goods.getVolume()));
        } else {
            holder.volumeText.setVisibility(View.GONE);
        }

        // Fills the tag row from the goods' own tags on every bind.
        AppHelper.fillTagLayout(getContext(), holder.tagLayout, goods.getTags());

        // Shows the unit price string as given, formatted through package_format_price.
        holder.priceText.setText(String.format(getContext().getString(R.string.package_format_price),
                goods.getPrice()));

        return convertView;
    }

    /**
     * Caches the image, three text views and tag layout of one row.
     */
    private class ReplaceGoodsViewHolder {
        ImageView goodsImage;
        TextView nameText, volumeText, priceText;
        LinearLayout tagLayout;
    }

}
