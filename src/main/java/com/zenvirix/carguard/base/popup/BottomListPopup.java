/*
 * Shows a full-width popup list of labels taken from PopupItem objects and reports the index of
 * the tapped row to a PositionCallback. The constructor copies the labels in order, so the
 * reported position indexes the caller's original list. initView inflates the layout, wires the
 * cancel button, row clicks and a touch check on the root view, then sets size, focus, animation,
 * background and adapter.
 */
package com.zenvirix.carguard.base.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter5.PopupTextAdapter;
import com.zenvirix.carguard.listener.PositionCallback;

import java.util.ArrayList;
import java.util.List;

public class BottomListPopup extends PopupWindow {

    private ListView listView;

    public BottomListPopup(Context context, List<? extends PopupItem> list, final PositionCallback callback) {
        super(context);

        // Labels are appended in list order, so row positions equal indices into list; an empty
        // list gives an empty popup.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            labels.add(i, list.get(i).getLabel());
        }

        initView(context, labels, callback);
    }

    private void initView(Context context, List<String> list, final PositionCallback callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_bottom_popup_window, null);

        listView = view.findViewById(R.id.listView);
        TextView cancelView = view.findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, with the row index as it is in the caller's
                // list.
                callback.onPosition(position);
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.hh_window_share_anim);

        ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(R.color.item_bg));
        setBackgroundDrawable(drawable);

        PopupTextAdapter adapter = new PopupTextAdapter(context, list);
        listView.setAdapter(adapter);

        // dismiss when the touch is released above the popup content
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout in root coordinates marks where the content begins. For
                // example, with pop_layout at 300 px, releasing at y=120 dismisses and releasing
                // at y=450 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including releases below the
                // content top that do not dismiss.
                return true;
            }
        });
    }
}
