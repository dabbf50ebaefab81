/*
 * Lays out children as a LinearLayout while keeping at most one RadioButton checked, including
 * buttons wrapped inside child layouts. checkedId holds the id of the selected button, and addView
 * records a button that arrives already checked. The hierarchy dispatcher then gives added buttons
 * an id and installs CheckedChangeDispatcher, which unchecks the previous button when another one
 * becomes checked. The checking flag is raised around each setButtonChecked call, so the
 * dispatcher ignores the callbacks that the group's own changes cause.
 */
package com.zenvirix.carguard.base.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class MyRadioGroup extends LinearLayout {
	/**
	 * A value of -1 means no button is recorded. Any other value is a view id that is looked up
	 * with findViewById.
	 */
	private int checkedId = -1;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private HierarchyChangeDispatcher hierarchyListener;
	private OnCheckedChangedListener onCheckedChangedListener;
	/**
	 * This flag is true while the group itself changes a button, so CheckedChangeDispatcher
	 * returns early instead of treating the change as a new selection.
	 */
	private boolean checking = false;

	public MyRadioGroup(Context context) {
		super(context);
		// Only a group built in code is forced vertical. The XML constructor keeps whatever
		// orientation the attributes give.
		setOrientation(LinearLayout.VERTICAL);
		init();
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		checkedChangeListener = new CheckedChangeDispatcher();
		hierarchyListener = new HierarchyChangeDispatcher();
		// 内部转发兼容用户设置的监听事件.
		super.setOnHierarchyChangeListener(hierarchyListener);
	}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		// The internal dispatcher stays installed on the parent class. A caller's listener is kept
		// here and called after the group's own handling.
		this.hierarchyListener.externalListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// checked changed if needed
		if (this.checkedId != -1) {
			// A button recorded during inflation is checked again under the guard. setCheckedId
			// then notifies the listener with the final id.
			this.checking = true;
			setButtonChecked(this.checkedId, true);
			this.checking = false;
			setCheckedId(this.checkedId);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof RadioButton) {
			final RadioButton button = (RadioButton) child;
			if (button.isChecked()) {
				// The id is given here already, as the hierarchy listener only gives it once the
				// view is added, after the selection is recorded.
				if (button.getId() == View.NO_ID) {
					button.setId(button.hashCode());
				}
				this.checking = true;
				// The new child is not attached yet, so only the earlier selection can be found
				// and unchecked here.
				if (this.checkedId != -1) {
					setButtonChecked(this.checkedId, false);
				}
				this.checking = false;
				setCheckedId(button.getId());
			}
		} else if (child instanceof ViewGroup) {
			// For a wrapped child, only the button returned by findRadioButton counts, so other
			// buttons in the same wrapper are neither recorded nor wired.
			RadioButton button = findRadioButton((ViewGroup) child);
			if (button != null && button.isChecked()) {
				if (button.getId() == View.NO_ID) {
					button.setId(button.hashCode());
				}
				this.checking = true;
				if (this.checkedId != -1) {
					setButtonChecked(this.checkedId, false);
				}
				this.checking = false;
				setCheckedId(button.getId());
			}
		}
		super.addView(child, index, params);
	}

	public RadioButton findRadioButton(ViewGroup group) {
		int childCount = group.getChildCount();
		RadioButton lastButton = null;
		// Walks the tree depth-first, and each later match overwrites an earlier one. For [A,
		// Layout[B]] it returns B, for [Layout[B], A] it returns A, and with no button it returns
		// null.
		for (int i = 0; i < childCount; i++) {
			if (group.getChildAt(i) instanceof RadioButton) {
				lastButton = (RadioButton) group.getChildAt(i);
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				RadioButton nestedButton = findRadioButton((ViewGroup) group.getChildAt(i));
				if (nestedButton != null) {
					lastButton = nestedButton;
				}
			}
		}
		return lastButton;
	}

	private void setCheckedId(int id) {
		this.checkedId = id;
		// The listener is called on every set, including -1 and repeats of the same id.
		if (this.onCheckedChangedListener != null) {
			this.onCheckedChangedListener.onCheckedChanged(this,
					this.checkedId);
		}
	}

	private void setButtonChecked(int checkedId, boolean checked) {
		// findViewById searches this group and all its descendants. A missing id or a view that is
		// not a RadioButton is ignored.
		View view = findViewById(checkedId);
		if (view != null && view instanceof RadioButton) {
			((RadioButton) view).setChecked(checked);
		}
	}

	public int getCheckedRadioButtonId() {
		return this.checkedId;
	}

	public interface OnCheckedChangedListener {

		public void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangedListener onCheckedChangedListener) {
		this.onCheckedChangedListener = onCheckedChangedListener;
	}

	@Override
	public RadioLayoutParams generateLayoutParams(AttributeSet ats) {
		return new RadioLayoutParams(getContext(), ats);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		// Only RadioLayoutParams count as valid parameters for children of this group.
		return params instanceof RadioLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new RadioLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	private class CheckedChangeDispatcher implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// uncheck previous
			if (checking) {
				return;
			}
			if (!isChecked) {
				// A button unchecked from code no longer holds the selection.
				if (buttonView.getId() == checkedId) {
					setCheckedId(-1);
				}
				return;
			}
			// The previous button is unchecked under the guard so that its own callback does not
			// report -1 to the listener before the new id arrives.
			checking = true;
			if (checkedId != -1) {
				setButtonChecked(checkedId, false);
			}
			checking = false;
			// new checked changed
			int id = buttonView.getId();
			setCheckedId(id);
		}
	}

	private class HierarchyChangeDispatcher implements
			ViewGroup.OnHierarchyChangeListener {
		private OnHierarchyChangeListener externalListener;

		@Override
		public void onChildViewAdded(View parent, View child) {
			// Only direct children are handled. Buttons without an id get their hashCode as an id
			// so findViewById can reach them later.
			if (parent == MyRadioGroup.this && child instanceof RadioButton) {
				if (child.getId() == View.NO_ID) {
					child.setId(child.hashCode());
				}
				((RadioButton) child)
						.setOnCheckedChangeListener(checkedChangeListener);
			} else if (parent == MyRadioGroup.this && child instanceof ViewGroup) {
				RadioButton button = findRadioButton((ViewGroup) child);
				if (button != null) {
					if (button.getId() == View.NO_ID) {
						button.setId(button.hashCode());
					}
					button.setOnCheckedChangeListener(checkedChangeListener);
				}
			}

			if (externalListener != null) {
				externalListener.onChildViewAdded(parent, child);
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			// Removing a child detaches the dispatcher, so the removed button no longer changes
			// this group's selection.
			if (parent == MyRadioGroup.this && child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(null);
			} else if (parent == MyRadioGroup.this && child instanceof ViewGroup) {
				RadioButton button = findRadioButton((ViewGroup) child);
				if (button != null) {
					button.setOnCheckedChangeListener(null);
				}
			}

			if (externalListener != null) {
				externalListener.onChildViewRemoved(parent, child);
			}
		}
	}

	public static class RadioLayoutParams extends LinearLayout.LayoutParams {

		public RadioLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public RadioLayoutParams(int width, int height) {
			super(width, height);
		}

		@Override
		protected void setBaseAttributes(TypedArray a, int widthAttr,
				int heightAttr) {

			// getLayoutDimension
			if (a.hasValue(widthAttr)) {
				// A missing layout_width or layout_height falls back to WRAP_CONTENT instead of
				// making inflation fail.
				width = a.getLayoutDimension(widthAttr,
						"layout_width");
			} else {
				width = WRAP_CONTENT;
			}

			if (a.hasValue(heightAttr)) {
				height = a.getLayoutDimension(heightAttr,
						"layout_height");
			} else {
				height = WRAP_CONTENT;
			}
		}
	}
}
