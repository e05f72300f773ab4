package mobi.syderel.sportvisor.presentation.views;

import android.view.View;

/**
 * Computes a size with a fixed width-to-height ratio from a pair of measure specs. The results are
 * read back through the getters.
 */
public class ViewAspectRatioMeasurer {
	private double aspectRatio;
	/**
	 * Null means measure has not run yet; the getters throw in that case.
	 */
	private Integer measuredWidth = null;
	private Integer measuredHeight = null;

	/**
	 * Constructor
	 * @param aspectRatio Desired aspect ratio.
	 */
	public ViewAspectRatioMeasurer(double aspectRatio) {
		super();
		this.aspectRatio = aspectRatio;
	}

	/**
	 * Measure, using the default aspect ratio.
	 * @see #measure(int, int, double)
	 */
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
	}

	/**
	 * Measures given the specs and the aspect ratio.
	 * @see #getMeasuredWidth()
	 * @see #getMeasuredHeight()
	 */
	public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
		int width, widthMode, height, heightMode;

		widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		if(widthMode == View.MeasureSpec.UNSPECIFIED) {
			// MAX_VALUE lets Math.min below pick the other, constrained dimension.
			width = Integer.MAX_VALUE;
		} else {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
		}

		heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		if(heightMode == View.MeasureSpec.UNSPECIFIED) {
			height = Integer.MAX_VALUE;
		} else {
			height = View.MeasureSpec.getSize(heightMeasureSpec);
		}

		// When both specs are exact, they win and the ratio is ignored.
		if(heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
			// Fixed resolution
			measuredWidth = width;
			measuredHeight = height;
		} else if(heightMode == View.MeasureSpec.EXACTLY) {
			// Fixed height
			measuredWidth = (int) Math.min(width, height * aspectRatio);
			measuredHeight = (int) (measuredWidth / aspectRatio);
		} else if(widthMode == View.MeasureSpec.EXACTLY) {
			// Fixed width
			measuredHeight = (int) Math.min(height, width / aspectRatio);
			measuredWidth = (int) (measuredHeight * aspectRatio);
		} else {
			// Neither fixed
			if(width > height * aspectRatio) {
				measuredHeight = height;
				measuredWidth = (int) (measuredHeight * aspectRatio);
			} else {
				measuredWidth = width;
				measuredHeight = (int) (measuredWidth / aspectRatio);
			}
		}
	}

	/**
	 * Returns measured width.
	 * 
	 * @throws java.lang.IllegalStateException Thrown if measure hasn't been called yet.
	 */
	public int getMeasuredWidth() {
		if(measuredWidth == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredWidth;
	}

	/**
	 * Returns measured height.
	 * 
	 * @throws java.lang.IllegalStateException Thrown if measure hasn't been called yet.
	 */
	public int getMeasuredHeight() {
		if(measuredHeight == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredHeight;
	}
}
