/*
 * The TextView form of the checkable layout: setChecked or toggle flips the flag and calls
 * refreshDrawableState, and onCreateDrawableState adds state_checked, so drawables and colour
 * lists keyed on that state switch.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * TextView that a ListView in a choice mode can check. The checked state is added to the drawable
 * state, so state_checked selectors apply to it.
 */
public class CheckableTextView extends TextView implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableTextView(Context context) {
		super(context);
	}

	public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Comparing first skips the refresh when the state is unchanged, for example when a list
		// checks an already checked row again.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves the extra entry that mergeDrawableStates fills with state_checked; without it
		// the returned array would have no room for the merge.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		return drawableState;
	}
}
