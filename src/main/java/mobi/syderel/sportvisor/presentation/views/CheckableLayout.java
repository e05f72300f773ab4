/*
 * Keeps a checked flag and feeds it to the drawable state. setChecked and toggle change the flag
 * and call refreshDrawableState. That makes the framework call onCreateDrawableState, which merges
 * state_checked into the states LinearLayout produces.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that a ListView in a choice mode can check. The checked state is added to the
 * drawable state; children with duplicateParentState follow it.
 */
public class CheckableLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableLayout(Context context) {
		super(context);
	}

	public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the value it already has returns early, so no drawable refresh or redraw
		// happens.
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
		// One slot more than the caller asked for, because mergeDrawableStates writes
		// state_checked into the free space after the superclass's states.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		return drawableState;
	}
}
