/*
 * Shows selectable packages, each with a check icon, an optional recommend tag, a name, a computed
 * total price and a nested goods list that is inflated by hand into a LinearLayout. Each bind
 * rebuilds the goods rows, and the same loop adds up the package price. Clicks leave through two
 * callbacks, taken from the Context when it implements them. The check icon reports the package
 * position through ItemClickListener.onItemClick2. Each goods row or image reports the package and
 * goods indexes through OnGoodsClickListener.
 */
package com.zenvirix.carguard.adapter3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.goodspackage.PackageListItem;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class PackageAdapter extends BaseListAdapter<PackageListItem> {

    /**
     * Stays null when the Context does not implement the interface, and clicks are then ignored.
     */
    private ItemClickListener itemClickListener;
    private OnGoodsClickListener goodsListener;

    public PackageAdapter(Context context, List<PackageListItem> list) {
        super(context, list);
        // The host passed as Context doubles as the listener, so no setter is needed. Either
        // interface may be present without the other.
        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        }
        if (context instanceof OnGoodsClickListener) {
            goodsListener = (OnGoodsClickListener) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        if (convertView == null) {
            holder = new PackageViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_package_list, null);
            holder.iconImage = ViewHelper.findView(convertView, R.id.iv_package_list_choose);
            holder.recommendText = ViewHelper.findView(convertView, R.id.tv_package_list_recommend_tag);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_package_list_package_name);
            holder.priceText = ViewHelper.findView(convertView, R.id.tv_package_list_package_price);
            holder.goodsContainer = ViewHelper.findView(convertView, R.id.ll_package_list_goods);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        PackageListItem packageItem = getList().get(position);

        // A note of "1" shows the checked icon, and any other value, null included, shows the
        // unchecked one.
        if ("1".equals(packageItem.getNote())) {
            holder.iconImage.setImageResource(R.drawable.base_check_yes);
        } else {
            holder.iconImage.setImageResource(R.drawable.base_check_no);
        }
        // TextUtils.isEmpty covers both null and "", and both hide the tag with GONE, so it takes
        // no space.
        if (!TextUtils.isEmpty(packageItem.getRecommendTag())) {
            holder.recommendText.setVisibility(View.VISIBLE);
            holder.recommendText.setText(packageItem.getRecommendTag());
        } else {
            holder.recommendText.setVisibility(View.GONE);
        }
        holder.nameText.setText(packageItem.getPackageName());

        // Package price is the sum of price × count over its goods
        double totalPrice = 0;
        // With a null or empty goods list, the container is hidden and totalPrice stays 0.
        if (packageItem.getGoodsList() != null && packageItem.getGoodsList().size() > 0) {
            holder.goodsContainer.setVisibility(View.VISIBLE);
            // A recycled row still holds the previous package's goods views. Without this call,
            // goods would pile up on every rebind.
            holder.goodsContainer.removeAllViews();
            for (int i = 0; i < packageItem.getGoodsList().size(); i++) {
                View view = View.inflate(getContext(), R.layout.item_package_goods_list, null);
                // Every inflated goods view gets the same id, so ids do not tell the children
                // apart. Clicks carry the indexes instead.
                view.setId(R.id.v_item_package_goods_list);
                ImageView goodsImage = ViewHelper.findView(view, R.id.iv_package_goods_list_goods_img);
                TextView goodsName = ViewHelper.findView(view, R.id.tv_package_goods_list_goods_name);
                LinearLayout tagLayout = ViewHelper.findView(view, R.id.ll_package_goods_list_goods_tag);
                TextView volumeText = ViewHelper.findView(view, R.id.tv_package_goods_list_volume);
                TextView priceText = ViewHelper.findView(view, R.id.tv_package_goods_list_goods_price);
                TextView numText = ViewHelper.findView(view, R.id.tv_package_goods_list_goods_num);

                PackageGoods goods = packageItem.getGoodsList().get(i);
                ImageLoader.getInstance().loadRoundImage(getContext(), R.drawable.default_img_round, goods.getImageUrl(), goodsImage);
                goodsName.setText(goods.getName());
                AppHelper.fillTagLayout(getContext(), tagLayout, goods.getTags());
                // Volume shows only for a positive integer string. "0", "" or non-numeric text
                // hides it.
                if (NumberUtils.parseIntOrDefault(goods.getVolume(), 0) > 0) {
                    volumeText.setVisibility(View.VISIBLE);
                    volumeText.setText(String.format(getContext().getString(R.string.package_format_volume), goods.getVolume()));
                } else {
                    volumeText.setVisibility(View.GONE);
                }
                priceText.setText(String.format(getContext().getString(R.string.package_format_price), goods.getPrice()));
                // Prefixes the raw count string with the multiplication sign, as in "×2".
                numText.setText("×" + goods.getNum());

                holder.goodsContainer.addView(view);

                // For goods priced "12.5" × "2" and "30" × "1", the total is 25 + 30 = 55. An
                // unparsable price or count adds 0 for that item.
                totalPrice += NumberUtils.parseDoubleOrDefault(goods.getPrice(), 0)
                        * NumberUtils.parseIntOrDefault(goods.getNum(), 0);

                // The row and its image each get a listener carrying the same package and goods
                // indexes, so tapping either reaches onGoodsClick with the same numbers.
                view.setOnClickListener(new GoodsClickListener(position, i));
                goodsImage.setOnClickListener(new GoodsClickListener(position, i));
            }
        } else {
            holder.goodsContainer.setVisibility(View.GONE);
        }

        // Set even when there are no goods, so the row then shows the zero total. formatDecimal is
        // given 2 as the decimal count.
        holder.priceText.setText(String.format(getContext().getString(R.string.package_format_price),
                NumberUtils.formatDecimal(totalPrice, 2)));

        // A new listener on each bind captures the current position, so a recycled icon never
        // reports the row it showed before.
        holder.iconImage.setOnClickListener(new PackageClickListener(position));

        return convertView;
    }

    /**
     * Forwards a check-icon tap with the adapter position it captured.
     */
    private class PackageClickListener implements View.OnClickListener {

        int position;

        public PackageClickListener(int position) {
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
     * Carries the package row index and the goods index within that package's list.
     */
    private class GoodsClickListener implements View.OnClickListener {

        int position;
        int goodsPosition;

        public GoodsClickListener(int position, int goodsPosition) {
            this.position = position;
            this.goodsPosition = goodsPosition;
        }

        @Override
        public void onClick(View v) {
            if (goodsListener != null) {
                goodsListener.onGoodsClick(position, goodsPosition, v);
            }
        }
    }

    /**
     * Caches only the fixed row views. Goods views are rebuilt each bind and are not cached.
     */
    private class PackageViewHolder {
        ImageView iconImage;
        TextView recommendText, nameText, priceText;
        LinearLayout goodsContainer;
    }

    /**
     * packagePosition is the adapter row, and goodsPosition is the index into that package's goods
     * list.
     */
    public interface OnGoodsClickListener {
        void onGoodsClick(int packagePosition, int goodsPosition, View v);
    }
}
