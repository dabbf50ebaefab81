/*
 * Binds a list of OrderItem records to recycled order rows, one order card per row. getView
 * inflates the row once and caches its views in an OrderViewHolder kept as the view's tag. It then
 * fills in the state name, car logo and model, package image, name and tags, and the paid amount.
 * bindButtons reads the item's order state and, through three helper methods, sets which bottom
 * buttons show, their text and their red or plain style. Every button click reaches the shared
 * ItemClickListener with the row position and the clicked view, so the receiver tells buttons
 * apart by view.
 */
package com.zenvirix.carguard.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.albetia.hhbaseutils.ViewHelper;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.coupon.OrderItem;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class OrderListAdapter extends BaseListAdapter<OrderItem> {
    private ItemClickListener listener;
    private int type =0;

    /**
     * The three-argument form keeps type at its default of 0.
     */
    public OrderListAdapter(Context context, List<OrderItem> list, ItemClickListener listener) {
        super(context, list);
        this.listener=listener;
    }

    public OrderListAdapter(Context context, List<OrderItem> list, ItemClickListener listener,int type) {
        super(context, list);
        this.listener=listener;
        this.type=type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layoutView;
        OrderViewHolder holder;
        if(convertView==null){
            holder=new OrderViewHolder();
            layoutView= View.inflate(getContext(), R.layout.item_order_list,null);
            holder.margin=ViewHelper.findView(layoutView,R.id.tv_order_list_margin);
            holder.state=ViewHelper.findView(layoutView,R.id.tv_order_list_state);
            holder.carLogo=ViewHelper.findView(layoutView,R.id.img_order_list_car_logo);
            holder.carInfo=ViewHelper.findView(layoutView,R.id.tv_order_list_car_info);
            holder.goodsImage=ViewHelper.findView(layoutView,R.id.img_goods_img);
            holder.goodsName=ViewHelper.findView(layoutView,R.id.tv_goods_name);
            holder.tagLayout=ViewHelper.findView(layoutView,R.id.ll_order_list_goods_tag);
            holder.realPayment=ViewHelper.findView(layoutView,R.id.tv_order_list_real_payment);
            holder.buttonLayout=ViewHelper.findView(layoutView,R.id.llayout_btn);
            holder.button2=ViewHelper.findView(layoutView,R.id.tv_order_list_btn_2);
            holder.button1=ViewHelper.findView(layoutView,R.id.tv_order_list_btn_1);
            holder.button3=ViewHelper.findView(layoutView,R.id.tv_order_list_btn_3);
            holder.button4=ViewHelper.findView(layoutView,R.id.tv_order_list_btn_4);
            layoutView.setTag(holder);

        }else{
            layoutView=convertView;
            holder =(OrderViewHolder)layoutView.getTag();
        }
        final OrderItem item=getList().get(position);
        // The margin view is hidden only for the first row and shown for every other row. Both
        // branches are needed, because a recycled view may have been the first row before.
        if(position==0){
            holder.margin.setVisibility(View.GONE);
        }else{
            holder.margin.setVisibility(View.VISIBLE);
        }
        holder.state.setText(item.getOrderStateName());
        // Both images load through the app's ImageLoader with a placeholder drawable, the car logo
        // cropped to a circle and the package image rounded.
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_circle,item.getCarBrandLogo(),holder.carLogo);
        holder.carInfo.setText(item.getCarModelName());
        ImageLoader.getInstance().loadRoundImage(getContext(),R.drawable.default_img_round,item.getPackageImg(),holder.goodsImage);
        holder.goodsName.setText(item.getPackageName());
        AppHelper.fillTagLayout(getContext(),holder.tagLayout,item.getPackageTag());
        // The amount is shown as given with the yuan sign in front, so "99.00" becomes "￥99.00".
        holder.realPayment.setText("￥"+item.getPayAmount());
        //底部操作按钮选择==============================================================================
        bindButtons(holder,position);
        // All four buttons get a listener even when hidden. A new listener per bind keeps the
        // position current on recycled rows.
        holder.button1.setOnClickListener(new ButtonClickListener(position));
        holder.button2.setOnClickListener(new ButtonClickListener(position));
        holder.button3.setOnClickListener(new ButtonClickListener(position));
        holder.button4.setOnClickListener(new ButtonClickListener(position));
        return layoutView;
    }

    /**
     * Each named case sets visibility, style and text for button1 to button3 together, so a
     * recycled row keeps nothing from its earlier state. Only the default case hides the whole bar
     * and leaves the three buttons untouched. orderState must be non-null, as both the switch and
     * the later equals call dereference it.
     */
    private void bindButtons(OrderViewHolder holder,int position) {
        String orderState=getList().get(position).getOrderState();
        switch (orderState){
            // Traced through the helpers, state "1" hides button3 and gives it empty text. button2
            // shows in red with the go-pay text, and button1 shows plain with the delete text.
            case "1":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(holder,View.GONE,View.VISIBLE,View.VISIBLE);
                setButtonStyle(holder,false,true,false);
                setButtonText(holder,"",getContext().getString(R.string.go_pay),getContext().getString(R.string.delete));
                break;
            // States "2" and "3" share one layout, in which only button1 shows, plain, with the
            // refund text.
            case "2":
            case "3":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(holder,View.GONE,View.GONE,View.VISIBLE);
                setButtonText(holder,"","",getContext().getString(R.string.request_refund));
                setButtonStyle(holder,false,false,false);
                break;
            case "4":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(holder,View.GONE,View.VISIBLE,View.VISIBLE);
                setButtonStyle(holder,false,true,false);
                setButtonText(holder,"",getContext().getString(R.string.sure_finish),getContext().getString(R.string.apply_for_after_sale));
                break;
            // State "5" is the only one showing button1 to button3 at once: button3 with the
            // after-sale text, button2 with delete, and button1 with buy-again in red. button4 is
            // added below.
            case "5":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(holder,View.VISIBLE,View.VISIBLE,View.VISIBLE);
                setButtonStyle(holder,true,false,false);
                setButtonText(holder,getContext().getString(R.string.apply_for_after_sale),getContext().getString(R.string.delete),getContext().getString(R.string.buy_again));
                break;
            // State "11" puts the refund text on button2 and the appointment text on button1, with
            // button1 in red.
            case "11":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(holder,View.GONE,View.VISIBLE,View.VISIBLE);
                setButtonStyle(holder,true,false,false);
                setButtonText(holder,"",getContext().getString(R.string.request_refund),getContext().getString(R.string.appointment_time));
                break;
            // States "6" and "10" show delete on button2 and buy-again in red on button1.
            case "6":
            case "10":
                holder.buttonLayout.setVisibility(View.VISIBLE);
                setButtonStyle(holder,true,false,false);
                setButtonVisibility(holder,View.GONE,View.VISIBLE,View.VISIBLE);
                setButtonText(holder,"",getContext().getString(R.string.delete),getContext().getString(R.string.buy_again));
                break;
            // Any other state, such as "7", hides the whole bar, and the buttons inside keep
            // whatever they last had.
            default:
                holder.buttonLayout.setVisibility(View.GONE);
                break;
        }
        // button4 is handled outside the switch. It shows in red with the evaluation text for
        // state "5" and is hidden for every other state, including the default case.
        if(getList().get(position).getOrderState().equals("5")){
            holder.button4.setVisibility(View.VISIBLE);
            holder.button4.setText(getContext().getString(R.string.evaluation));
            holder.button4.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            holder.button4.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
        }else {
            holder.button4.setVisibility(View.GONE);
        }

    }

    /**
     * Arguments run from button3 down to button1, the reverse of setButtonStyle.
     */
    private void setButtonVisibility(OrderViewHolder holder,int visibility3, int visibility2, int visibility1) {
        holder.button3.setVisibility(visibility3);
        holder.button2.setVisibility(visibility2);
        holder.button1.setVisibility(visibility1);
    }

    /**
     * Texts come in the same button3-to-button1 order as setButtonVisibility; callers pass empty
     * text for the buttons they hide.
     */
    private void setButtonText(OrderViewHolder holder,String text3, String text2, String text1) {
        holder.button3.setText(text3);
        holder.button2.setText(text2);
        holder.button1.setText(text1);
    }


    /**
     * Unlike the other two helpers, red1 styles button1 and red3 styles button3. True gives the
     * red background with the main colour, and false gives the plain background.
     */
    private void setButtonStyle(OrderViewHolder holder,boolean red1, boolean red2, boolean red3) {
        if(red3){
            holder.button3.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            holder.button3.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
        }else{
            holder.button3.setBackgroundResource(R.drawable.shape_order_btn_bg);
            holder.button3.setTextColor(getContext().getResources().getColor(R.color.order_btn));
        }
        if(red2){
            holder.button2.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            holder.button2.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
        }else{
            holder.button2.setBackgroundResource(R.drawable.shape_order_btn_bg);
            holder.button2.setTextColor(getContext().getResources().getColor(R.color.order_btn));
        }
        if(red1){
            holder.button1.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            holder.button1.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
        }else{
            holder.button1.setBackgroundResource(R.drawable.shape_order_btn_bg);
            holder.button1.setTextColor(getContext().getResources().getColor(R.color.order_btn));
        }
    }

    /**
     * Views of one order row, looked up once at inflation and kept as the row's tag.
     */
    private class OrderViewHolder{
        TextView margin,state,carInfo,goodsName,realPayment,button2, button1, button3, button4;
        ImageView carLogo,goodsImage;
        LinearLayout tagLayout, buttonLayout;

    }

    private class ButtonClickListener implements View.OnClickListener{
        int position;

        private ButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the click is dropped.
            if (listener!=null) {
                listener.onItemClick2(position,view);
            }
        }
    }
}
