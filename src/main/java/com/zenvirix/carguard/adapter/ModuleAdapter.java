/*
 * Fills the main-screen module rows with an image loaded from each MainModule's URL, a title and a
 * hint. The first row's hint is drawn as a highlighted badge and every other row's hint plainly.
 * getView reuses the holder tagged on a recycled row, so each bind must reset every styled
 * property it touches.
 */
package com.zenvirix.carguard.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.comment.MainModule;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class ModuleAdapter extends BaseListAdapter<MainModule> {

    public ModuleAdapter(Context context, List<MainModule> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;
        if (convertView == null) {
            holder = new ModuleViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_main_module, null);
            holder.headImage = ViewHelper.findView(convertView, R.id.img_item_main_module_head);
            holder.titleText = ViewHelper.findView(convertView, R.id.tv_item_main_module_title);
            holder.hintText = ViewHelper.findView(convertView, R.id.tv_item_main_module_hint);
            convertView.setTag(holder);
        } else {
            holder = (ModuleViewHolder) convertView.getTag();
        }
        MainModule info = getList().get(position);
        // ImageLoader receives the default_img drawable along with the module's image URL, and the
        // row's head image is the target view.
        ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, info.getImageUrl(), holder
                .headImage);
        holder.titleText.setText(info.getTitle());
        holder.hintText.setText(info.getHint());
        // Only position 0 gets the red rounded background and white text. The else branch restores
        // a white background and gray text; without it, a recycled first row would carry its red
        // badge onto a later row.
        if (position == 0) {
            holder.hintText.setBackgroundResource(R.drawable.shape_red_round_90);
            holder.hintText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
        } else {
            holder.hintText.setBackgroundResource(R.color.white);
            holder.hintText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        }
        return convertView;
    }

    private class ModuleViewHolder {
        ImageView headImage;
        TextView titleText;
        TextView hintText;
    }


}
