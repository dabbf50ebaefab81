/*
 * Binds a list of CouponInfo records to recycled list rows, one coupon card per row. getView
 * inflates the row once and keeps its child views in a CouponViewHolder stored as the view's tag.
 * It then fills in the amount, name, spend limit, validity text and up to three tag chips. The
 * adapter-wide couponState string picks one of three card styles and the chip colour for every row
 * alike. Taps on the state text, and on the share image when it is shown, go through
 * CouponClickListener to the shared ItemClickListener with the row position and the tapped view.
 */
package com.zenvirix.carguard.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.huahansoftcustomviewutils.flowlayout.TagFlowLayout;
import com.zenvirix.huahansoftcustomviewutils.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponListAdapter extends BaseListAdapter<CouponInfo> {
    /**
     * Applies to every row, not per coupon. getView styles rows for "1", "2" and "3", and the
     * value must be non-null because getView switches on it.
     */
    private String couponState;
    private ItemClickListener listener;
    /**
     * Only read when couponState is "1"; when false the share image stays hidden.
     */
    private boolean shareEnabled;

    /**
     * Leaves shareEnabled false, so no row shows the share image.
     */
    public CouponListAdapter(Context context, List<CouponInfo> list, String couponState, ItemClickListener listener) {
        super(context, list);
        this.couponState=couponState;
        this.listener=listener;

    }
    public CouponListAdapter(Context context, List<CouponInfo> list, String couponState, ItemClickListener listener,boolean shareEnabled) {
        super(context, list);
        this.couponState=couponState;
        this.listener=listener;
        this.shareEnabled=shareEnabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View layoutView;
        CouponViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. Later calls take the holder from the tag instead of searching
        // the view tree again.
        if(convertView==null){
            holder=new CouponViewHolder();
            layoutView= View.inflate(getContext(), R.layout.item_coupon_list,null);
            holder.stateText=ViewHelper.findView(layoutView,R.id.tv_coupon_state);
            holder.moneyText=ViewHelper.findView(layoutView,R.id.tv_coupon_money);
            holder.nameText=ViewHelper.findView(layoutView,R.id.tv_coupon_name);
            holder.limitText=ViewHelper.findView(layoutView,R.id.tv_coupon_limit);
            holder.timeText=ViewHelper.findView(layoutView,R.id.tv_coupon_time);
            holder.tagLayout=ViewHelper.findView(layoutView,R.id.fl_coupon_tag);
            holder.leftLayout=ViewHelper.findView(layoutView,R.id.llayout_coupon_left);
            holder.rightLayout=ViewHelper.findView(layoutView,R.id.llayout_coupon_right);
            holder.shareImage=ViewHelper.findView(layoutView,R.id.img_coupon_share);
            layoutView.setTag(holder);
        }else{
            layoutView=convertView;
            holder =(CouponViewHolder) layoutView.getTag();
        }
        final CouponInfo item =getList().get(position);
        holder.nameText.setText(item.getCouponName());

        holder.moneyText.setText(item.getCouponAmount());
        holder.limitText.setText(String.format(getContext().getString(R.string.limit_money),item.getUseLimitFees()));
        // A use type of "0" shows the fixed validity text; any other value, including null,
        // formats the start and end times into the validity string.
        if ("0".equals(item.getUseType())){
            holder.timeText.setText(R.string.validity_period_forever);
        }else {
            holder.timeText.setText(String.format(getContext().getString(R.string.validity_period), item.getStartTime(), item.getEndTime()));
        }
        if(!TextUtils.isEmpty(item.getCouponTag())){
            holder.tagLayout.setVisibility(View.VISIBLE);
            // A recycled row may still carry chips from an earlier coupon, so they are cleared
            // before the new adapter is set.
            holder.tagLayout.removeAllViews();

            // Splitting "a,b,c,d" gives four parts, and the loop below keeps a, b and c. Trailing
            // empty parts are dropped by split, but an empty middle part, as in "a,,b", becomes an
            // empty chip.
            List<String> list = Arrays.asList(item.getCouponTag().split(","));
            List<String> taglist=new ArrayList<>();
            // at most three tags are shown
            for(int i=0;i<list.size();i++){
                LogUtils.log("Xqz","tagList=="+list.get(i));
                if(i<3){
                    // add(i, ...) acts as an append here, since i always equals the list's current
                    // size when it runs.
                    taglist.add(i,list.get(i));
                }else{
                    break;
                }

            }
            final LayoutInflater inflater=LayoutInflater.from(getContext());
            TagAdapter<String> tagAdapter=new TagAdapter<String>(taglist) {
                @Override
                public View getView(com.zenvirix.huahansoftcustomviewutils.flowlayout.FlowLayout parent, int position, String tag) {
                    // Inflating against the flow layout without attaching gives the chip that
                    // parent's layout params; the view is returned to TagAdapter rather than added
                    // here.
                    TextView tv=(TextView)inflater.inflate(R.layout.view_coupon_tags, holder.tagLayout,false);
                    // The colour follows the adapter-wide couponState, so every chip in the list
                    // gets the same colour. "3" and "2" each use their own colour and any other
                    // value uses the main colour.
                    if ("3".equals(couponState)){
                        tv.setTextColor(CouponListAdapter.this.getContext().getResources().getColor(R.color.have_used_1));
                    }
                    else if ("2".equals(couponState)){
                        tv.setTextColor(CouponListAdapter.this.getContext().getResources().getColor(R.color.have_used));
                    }else {
                        tv.setTextColor(CouponListAdapter.this.getContext().getResources().getColor(R.color.main_base_color));
                    }
                    tv.setText(tag);
                    return tv;
                }
            };
            holder.tagLayout.setAdapter(tagAdapter);
        }else{
            holder.tagLayout.setVisibility(View.GONE);
        }

        // Switching on a null couponState throws NullPointerException. A value other than "1", "2"
        // or "3" leaves the share image, state text and backgrounds as inflated or last bound.
        switch (couponState){
            case "1":
                if(shareEnabled){
                    holder.shareImage.setVisibility(View.VISIBLE);
                    // A new listener per bind captures the current position, so a recycled row
                    // reports its present item rather than the one it first showed.
                    holder.shareImage.setOnClickListener(new CouponClickListener(position));
                }else{
                    holder.shareImage.setVisibility(View.GONE);
                }
                holder.stateText.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
                holder.stateText.setText(R.string.ucl_use_no);
                holder.leftLayout.setBackgroundResource(R.drawable.coupon_left);
                holder.rightLayout.setBackgroundResource(R.drawable.coupon_right);

                break;
            case "2":
                holder.shareImage.setVisibility(View.GONE);
                holder.stateText.setTextColor(getContext().getResources().getColor(R.color.have_used));
                holder.stateText.setText(R.string.ucl_use_yes);
                holder.leftLayout.setBackgroundResource(R.drawable.coupon_left2);
                holder.rightLayout.setBackgroundResource(R.drawable.coupon_right2);
                break;
            case "3":
                holder.shareImage.setVisibility(View.GONE);
                holder.stateText.setText(R.string.ucl_use);
                holder.stateText.setTextColor(getContext().getResources().getColor(R.color.have_used_1));
                holder.leftLayout.setBackgroundResource(R.drawable.coupon_left3);
                holder.rightLayout.setBackgroundResource(R.drawable.coupon_right3);
                break;
        }
        // The state text is clickable in every state; the receiver tells it apart from the share
        // image by the view passed in.
        holder.stateText.setOnClickListener(new CouponClickListener(position));
        return layoutView;
    }

    /**
     * Child views of one row, found once at inflation and kept as that row's tag.
     */
    private class CouponViewHolder{
        TextView stateText,moneyText,nameText,limitText,timeText;
        TagFlowLayout tagLayout;
        LinearLayout leftLayout,rightLayout;
        ImageView shareImage;
    }
    private class CouponClickListener implements View.OnClickListener{
        int position;

        private CouponClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (listener!=null) {
                listener.onItemClick2(position,view);
            }
        }
    }
}
