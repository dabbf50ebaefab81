/*
 * Builds a tab host. initValues creates one equal-width radio button per text, places the group at
 * the bottom of the base page and routes the group's checked changes to showFragment, which swaps
 * fragments inside a FrameLayout. Each fragment is created the first time its tab is selected and
 * is then kept and only hidden or shown, so a tab keeps its state. The text array sets the tab
 * count, and the drawable array must be at least as long.
 */
package com.albetia.hhbaseutils.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenvirix.carguard.R;

/**
 * Host of bottom tabs: a RadioGroup in the bottom layout, one button per text, each tab showing
 * its fragment (created once, then shown and hidden).
 */
public abstract class HHBaseMainActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private Fragment[] fragments;
	/**
	 * Index of the tab on screen. It is -1 until the first selection, so nothing is hidden then.
	 */
	private int currentIndex = -1;

	protected abstract int[] getRadioButtonDrawableIds();

	protected abstract String[] getRadioButtonTexts();

	/** A new, unchecked button for one tab. */
	protected abstract RadioButton getRadioButton();

	protected abstract Fragment getFragment(int index);

	protected abstract Drawable getRadioGroupBackground();

	@Override
	public View initContentView() {
		FrameLayout frameLayout = new FrameLayout(this);
		// The id lets fragment transactions target this container, which is added to the page
		// before initValues runs.
		frameLayout.setId(R.id.hh_fl_main_content);
		return frameLayout;
	}

	@Override
	public void initValues() {
		String[] texts = getRadioButtonTexts();
		int[] drawableIds = getRadioButtonDrawableIds();
		fragments = new Fragment[texts.length];
		radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		radioGroup.setBackground(getRadioGroupBackground());
		for (int i = 0; i < texts.length; i++) {
			RadioButton button = getRadioButton();
			button.setText(texts[i]);
			button.setGravity(Gravity.CENTER);
			button.setCompoundDrawablesWithIntrinsicBounds(0, drawableIds[i], 0, 0);
			// Width 0 with weight 1 splits the row equally; four tabs, for example, get a quarter
			// each.
			radioGroup.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		getBottomLayout().addView(radioGroup, params);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button's id back to its child index, which is also its index in
				// the fragments array.
				showFragment(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Checking the first button fires the listener, so tab 0's fragment is created during
		// initValues.
		setCheckedIndex(0);
	}

	@Override
	public void initListeners() {
	}

	private void showFragment(int index) {
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			transaction.hide(fragments[currentIndex]);
		}
		if (fragments[index] == null) {
			fragments[index] = getFragment(index);
			transaction.add(R.id.hh_fl_main_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		// Allowing state loss keeps a tab switch from throwing when it happens after the
		// activity's state was saved.
		transaction.commitAllowingStateLoss();
		currentIndex = index;
	}

	public void setCheckedIndex(int index) {
		((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}
}
