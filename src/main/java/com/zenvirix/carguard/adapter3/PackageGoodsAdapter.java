/*
 * Lists the goods of a package with image, name, tags, optional volume, price and count. It uses
 * the item_package_goods_list layout that PackageAdapter also inflates for its nested rows. The
 * caller passes the click listener to the constructor. The goods image and the right arrow both
 * report the row position through onItemClick2, so the caller can tell them apart only by the View
 * argument. Rows recycle through a holder kept in the view tag.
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
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class PackageGoodsAdapter extends BaseListAdapter<PackageGoods> {

    /**
     * May be null, and taps are then ignored in PositionClickListener.
     */
    private ItemClickListener itemClickListener;

    public PackageGoodsAdapter(Context context, List<PackageGoods> list, ItemClickListener itemClickListener) {
        super(context, list);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageGoodsViewHolder holder;
        // The arrow view exists only here, since PackageAdapter binds the same layout without
        // looking it up.
        if (convertView == null) {
            holder = new PackageGoodsViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_package_goods_list, null);
            holder.goodsImage = ViewHelper.findView(convertView, R.id.iv_package_goods_list_goods_img);
            holder.goodsName = ViewHelper.findView(convertView, R.id.tv_package_goods_list_goods_name);
            holder.tagLayout = ViewHelper.findView(convertView, R.id.ll_package_goods_list_goods_tag);
            holder.volumeText = ViewHelper.findView(convertView, R.id.tv_package_goods_list_volume);
            holder.priceText = ViewHelper.findView(convertView, R.id.tv_package_goods_list_goods_price);
            holder.numText = ViewHelper.findView(convertView, R.id.tv_package_goods_list_goods_num);
            holder.arrowImage = ViewHelper.findView(convertView, R.id.iv_package_goods_list_arrow_right);
            convertView.setTag(holder);
        } else {
            holder = (PackageGoodsViewHolder) convertView.getTag();
        }

        PackageGoods goods = getList().get(position);
        // Loads the goods image with default_img_round as the placeholder resource.
        ImageLoader.getInstance().loadRoundImage(getContext(), R.drawable.default_img_round, goods.getImageUrl(),
                holder.goodsImage);
        holder.goodsName.setText(goods.getName());
        AppHelper.fillTagLayout(getContext(), holder.tagLayout, goods.getTags());
        // A volume of "500" shows through package_format_volume. "0", "" or non-numeric text hides
        // it with GONE.
        if (NumberUtils.parseIntOrDefault(goods.getVolume(), 0) > 0) {
            holder.volumeText.setVisibility(View.VISIBLE);
            holder.volumeText.setText(String.format(getContext().getString(R.string.package_format_volume), goods.getVolume()));
        } else {
            holder.volumeText.setVisibility(View.GONE);
        }
        // Shows the unit price string as given. PackageAdapter instead sums price times count for
        // its total.
        holder.priceText.setText(String.format(getContext().getString(R.string.package_format_price), goods.getPrice()));
        // Shows the raw count string after the multiplication sign.
        holder.numText.setText("×" + goods.getNum());

        // Fresh listeners on each bind tie a recycled row to its current position.
        holder.goodsImage.setOnClickListener(new PositionClickListener(position));
        holder.arrowImage.setOnClickListener(new PositionClickListener(position));

        return convertView;
    }

    /**
     * Forwards a tap with the row position it captured at bind time.
     */
    private class PositionClickListener implements View.OnClickListener {

        int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick2(position, v);
            }
        }
    }

    /**
     * Caches every row view, including the arrow, which takes a click listener.
     */
    private class PackageGoodsViewHolder {
        ImageView goodsImage, arrowImage;
        TextView goodsName, volumeText, priceText, numText;
        LinearLayout tagLayout;
    }

}
