/*
 * Image view that hands measuring to a ViewAspectRatioMeasurer with a width-to-height ratio of
 * 1.777, so its measured size keeps that proportion within the parent's constraints.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView, который всегда измеряется с соотношением сторон 16:9.
 */
public class FixedAspectRatioImage extends ImageView {
	private static final double VIEW_ASPECT_RATIO = 1.777;

	private ViewAspectRatioMeasurer measurer = new ViewAspectRatioMeasurer(
			VIEW_ASPECT_RATIO);

	public FixedAspectRatioImage(Context context) {
		super(context);
	}

	public FixedAspectRatioImage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedAspectRatioImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measurer must run before its getters are read, because they throw until measure has
		// been called once.
		measurer.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measurer.getMeasuredWidth(),
				measurer.getMeasuredHeight());
	}
}
