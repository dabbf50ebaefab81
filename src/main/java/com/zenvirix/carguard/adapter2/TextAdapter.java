/*
 * Shows a list of TextPair items, one TextView per row, displaying only each pair's second value;
 * the first value is not read here. getView inflates the row layout once, keeps the TextView in a
 * holder stored as the view's tag, and reuses that holder when the list passes back a recycled
 * row.
 */
package com.zenvirix.carguard.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.albetia.hhbaseutils.ViewHelper;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.coupon.TextPair;

import java.util.List;

public class TextAdapter extends BaseListAdapter<TextPair> {

    public TextAdapter(Context context, List<TextPair> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layoutView;
        TextViewHolder holder;
        if(convertView==null){
            holder =new TextViewHolder();
            layoutView= View.inflate(getContext(), R.layout.item_textview,null);
            holder.textView=ViewHelper.findView(layoutView,R.id.tv_text_view);
            layoutView.setTag(holder);
        }else{
            layoutView=convertView;
            holder=(TextViewHolder)layoutView.getTag();
        }
        TextPair item=getList().get(position);
            holder.textView.setText(item.getSecond());
        return layoutView;
    }
    private class TextViewHolder{
        TextView textView;
    }
}
