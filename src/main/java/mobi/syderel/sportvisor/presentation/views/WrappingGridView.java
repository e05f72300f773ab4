/*
 * Changes only measurement: the width spec passes through untouched, while the height spec is
 * always replaced, whatever the parent offers.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of all its rows, for use inside a ScrollView. It does not
 * scroll by itself and recycles no rows.
 */
public class WrappingGridView extends GridView {

	public WrappingGridView(Context context) {
		super(context);
	}

	public WrappingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrappingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two because a MeasureSpec packs its mode into the top two bits,
	 * and a larger size would spill into the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes GridView measure every row instead of one.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
