/*
 * A FlowLayout that builds one child per adapter item and can make the tags selectable. setAdapter
 * must come after setOnTagClickListener, because it only attaches click handlers when a listener
 * is already set. onTagClick toggles the tapped tag, clears the others when only one may be
 * selected, then calls the listener.
 */
package com.zenvirix.huahansoftcustomviewutils.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Flow layout of tags from a {@link TagAdapter}. With a click listener set, tapping a tag
 * selects it (checks a checkable tag); with a maximum of one, selecting a tag clears the others.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	/**
	 * -1 is the default, and only the value 1 changes behaviour, as single selection.
	 */
	private int maxSelectCount = -1;
	private OnTagClickListener tagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		tagClickListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		// Old tags are dropped, so each setAdapter call rebuilds the whole set.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			if (tagClickListener != null) {
				tag.setOnClickListener(v -> onTagClick(v, position));
			}
			addView(tag);
		}
	}

	private void onTagClick(View tag, int position) {
		// Only non-checkable tags are toggled here; for a Checkable tag its current checked state
		// is read as it is.
		if (!(tag instanceof Checkable)) {
			tag.setSelected(!tag.isSelected());
		}
		boolean on = tag instanceof Checkable ? ((Checkable) tag).isChecked() : tag.isSelected();
		// Single selection: turning a tag on turns every other child off, while turning it off
		// leaves the rest alone.
		if (on && maxSelectCount == 1) {
			for (int i = 0; i < getChildCount(); i++) {
				View other = getChildAt(i);
				if (other == tag) {
					continue;
				}
				if (other instanceof Checkable) {
					((Checkable) other).setChecked(false);
				} else {
					other.setSelected(false);
				}
			}
		}
		// The listener runs after the selection has changed, so it sees the new state.
		tagClickListener.onTagClick(tag, position, this);
	}
}
