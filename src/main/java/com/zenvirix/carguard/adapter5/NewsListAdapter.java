/*
 * Lists messages with a round type icon, title, time, content and an unread marker. Rows are
 * reused through a view holder. Every field, including the marker's visibility, is set on each
 * bind, so a recycled row shows only the current item.
 */
package com.zenvirix.carguard.adapter5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.InfoItem;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseListAdapter<InfoItem> {

    public NewsListAdapter(Context context, List<InfoItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_news_list, null);
            //添加头像
            holder.image = ViewHelper.findView(convertView, R.id.img_item_system_news);
            //添加标题
            holder.title = ViewHelper.findView(convertView, R.id.tv_item_system_news_title);
            //添加时间
            holder.time = ViewHelper.findView(convertView, R.id.tv_item_system_news_time);
            //添加内容
            holder.content = ViewHelper.findView(convertView, R.id.tv_item_system_news_content);
            //是否已读
            holder.readFlag = ViewHelper.findView(convertView, R.id.tv_item_system_news_is_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InfoItem entity = getList().get(position);
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_circle, entity.getTypeImg(), holder.image);
        holder.title.setText(entity.getTitle());
        holder.time.setText(entity.getAddTime());
        holder.content.setText(entity.getContent());
        // Only state "2" hides the unread marker. Any other value, null included, shows it; for
        // example, state "1" keeps the marker visible.
        if ("2".equals(entity.getState())) {
            holder.readFlag.setVisibility(View.GONE);
        } else {
            holder.readFlag.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        //头像
        ImageView image;
        //系统消息标题
        TextView title;
        //系统消息时间
        TextView time;
        //系统消息内容
        TextView content;
        //是否已读
        TextView readFlag;
    }

}
