/*
 * Binds PackageItem entries to cells with a square image sized to half the screen width, a name
 * that may follow a recommendation tag, a currency-prefixed price with an emphasised whole-number
 * part, and a sales count. Image sizing happens once, when a cell is inflated. Text, tag
 * visibility and price spans are reapplied on every bind because cells are recycled.
 */
package com.zenvirix.carguard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.comment.PackageItem;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class PackageAdapter extends BaseListAdapter<PackageItem> {

    public PackageAdapter(Context context, List<PackageItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        if (convertView == null) {
            holder = new PackageViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_main_package, null);
            holder.image = ViewHelper.findView(convertView, R.id.img_item_main_package);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_item_main_package_name);
            holder.priceText = ViewHelper.findView(convertView, R.id.tv_item_main_package_price);
            holder.numText = ViewHelper.findView(convertView, R.id.tv_item_main_package_num);
            holder.tagText = ViewHelper.findView(convertView, R.id.tv_item_main_package_tag);
            // The side is half of the screen width minus a 5 dp gap, in pixels. For example, a
            // 1080 px screen where dip2px returns 15 gives (1080 - 15) / 2 = 532 after integer
            // division. Equal width and height make the image square.
            int side = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 5)) / 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }
        PackageItem info = getList().get(position);
        ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, info.getPackageImg(), holder.image);
        // With no tag, the name is shown as is and the tag is hidden. Otherwise the name gets
        // leading spaces chosen by tag length: a longer run for four characters than for three,
        // and the shortest run for any other length.
        if (TextUtils.isEmpty(info.getRecommendTag())) {
            holder.nameText.setText(info.getPackageName());
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            switch (info.getRecommendTag().length()) {
                case 3:
                    holder.nameText.setText("              " + info.getPackageName());
                    break;
                case 4:
                    holder.nameText.setText("                  " + info.getPackageName());
                    break;
                default:
                    holder.nameText.setText("          " + info.getPackageName());
                    break;
            }
            holder.tagText.setText(info.getRecommendTag());
        }
        StringBuilder priceBuilder = new StringBuilder(getContext().getString(R.string.rmb));
        String price = info.getPackagePrice();
        priceBuilder.append(price);
        // point is the index of the decimal point within the price alone. When there is no point
        // (-1) or it is the first character (0), the whole price length is used, so "88" and ".5"
        // both give 2.
        int point = price.indexOf(".");
        if (point <= 0) {
            point = price.length();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(priceBuilder);
        //把小数点之前的整数部分放大1.4倍并加粗
        RelativeSizeSpan bigSize = new RelativeSizeSpan(1.4f);
        // Span offsets add 1 because the price follows the currency string in the builder, which
        // assumes that string is one character long. For price 199.50, point is 3 and the spans
        // cover builder indices 1 up to 4, which is "199".
        builder.setSpan(bigSize, 1, point + 1, Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 1, point + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.priceText.setText(builder);
        // The sale count is concatenated directly in front of the buy_num string.
        holder.numText.setText(info.getSaleNum() + getContext().getString(R.string.buy_num));

        return convertView;
    }

    private class PackageViewHolder {
        ImageView image;
        TextView nameText;
        TextView priceText;
        TextView numText;
        TextView tagText;
    }


}
