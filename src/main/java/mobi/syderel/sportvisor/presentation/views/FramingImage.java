/*
 * Shows a bitmap with a selection rectangle that one finger drags and a pinch resizes, and it is
 * kept inside the displayed image. Each rectangle is held twice: in bitmap pixels, set by
 * setImageBitmap or setFrame, and in view space, built from the bitmap copy through the image
 * matrix on the first draw after a size change. Gestures edit only the view-space copy, and
 * getFrame maps it back to bitmap pixels.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Изображение с рамкой выделения, которую можно перемещать и масштабировать
 * жестами в пределах картинки.
 *
 */
public class FramingImage extends ImageView {

	// Frame coordinates in bitmap space
	RectF frame;
	RectF imageFrame;

	// Frame and bitmap bounds in view space
	private RectF mTFrame = new RectF();
	private RectF mImageFrame = new RectF();
	/**
	 * A down touch inside the frame sets this and an up touch clears it; ptr holds the last finger
	 * position that was accepted on each axis.
	 */
	boolean moving = false;
	PointF ptr = null;

	// Size of the marker square on the screen
	private float mSquareSide;

	/**
	 * Scales the view-space frame by the pinch factor about the view origin (0,0), and keeps the
	 * result only if it still lies inside the displayed image.
	 */
	ScaleGestureDetector.SimpleOnScaleGestureListener mGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float sc = detector.getScaleFactor();
			Matrix m = new Matrix();
			m.postScale(sc, sc);
			RectF temp = new RectF();
			m.mapRect(temp, mTFrame);

			if (mImageFrame.contains(temp))
				m.mapRect(mTFrame);
			FramingImage.this.postInvalidate();
			return true;
		}
	};

	private ScaleGestureDetector mScaleDetector;

	public FramingImage(Context context) {
		super(context);

		mScaleDetector = new ScaleGestureDetector(context, mGestureListener);

	}

	public FramingImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScaleDetector = new ScaleGestureDetector(context, mGestureListener);
	}

	public FramingImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScaleDetector = new ScaleGestureDetector(context, mGestureListener);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		prepareSquare(bm);
	}

	/**
	 * bm must be non-null. The frame starts as a square inset 10 bitmap pixels from the top-left
	 * corner, with side min(width, height) minus 20; for example, a 400x300 bitmap gives
	 * (10,10)-(290,290).
	 */
	void prepareSquare(Bitmap bm) {

		int min = Math.min(bm.getWidth(), bm.getHeight());
		mSquareSide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

		frame = new RectF(10, 10, min - 10, min - 10);
		imageFrame = new RectF(0, 0, bm.getWidth(), bm.getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero-width rectangles make the next onDraw rebuild both view-space rectangles through
		// the current image matrix.
		mTFrame = new RectF();
		mImageFrame = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getImageMatrix() != null) {
			Paint p = new Paint();

			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.GREEN);
			p.setStrokeWidth(1);
			if (mTFrame.width() == 0 && frame != null) {
				getImageMatrix().mapRect(mTFrame, frame);
			}

			if (mImageFrame.width() == 0 && imageFrame != null) {
				getImageMatrix().mapRect(mImageFrame, imageFrame);
			}

			if (showFrame)
				canvas.drawRect(mTFrame, p);
		}
	}

	/**
	 * Undoes the view mapping on each axis: it subtracts the displayed image's top-left corner,
	 * then multiplies by bitmap size over displayed size. For example, a 1000-pixel-wide bitmap
	 * shown 500 wide from x=20 gives multx 2, so a frame left edge at 70 becomes (70-20)*2 = 100.
	 * The int casts truncate. A draw must have happened first, so that mImageFrame is not empty.
	 */
	public Rect getFrame() {
		float multx = imageFrame.width() / mImageFrame.width();
		float multy = imageFrame.height() / mImageFrame.height();

		return new Rect((int) ((mTFrame.left - mImageFrame.left) * multx), (int) ((mTFrame.top - mImageFrame.top) * multy), 
				(int) ((mTFrame.right - mImageFrame.left) * multx), (int) ((mTFrame.bottom - mImageFrame.top) * multy));
	}

	public void setFrame(Rect f) {
		frame = new RectF(f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		float dx, dy;
		// The scale detector sees every event first, so a pinch can resize the frame while the
		// cases below move it.
		mScaleDetector.onTouchEvent(e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (e.getX() > mTFrame.left 
					&& e.getX() < mTFrame.right 
					&& e.getY() > mTFrame.top 
					&& e.getY() < mTFrame.bottom) {
				moving = true;
				ptr = new PointF(e.getX(), e.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (moving) {
				dx = e.getX() - ptr.x;
				dy = e.getY() - ptr.y;
				RectF testRect = new RectF(mTFrame);

				// Move each axis separately so the frame can slide along an edge
				testRect.offset(dx, 0);
				if (mImageFrame.contains(testRect)) {
					mTFrame.offset(dx, 0);
					// The anchor advances only on an axis whose move was accepted, so on the next
					// event a blocked move is measured from the old point.
					ptr.x = e.getX();
				} else {
					testRect.offset(-dx, 0);
				}

				testRect.offset(0, dy);
				if (mImageFrame.contains(testRect)) {
					mTFrame.offset(0, dy);
					ptr.y = e.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			break;
		default:
			// getAction() is not masked, so multi-pointer actions land here and return false
			// without a redraw.
			return false;
		}
		postInvalidate();
		return true;
	}

	/**
	 * False by default, so no outline is drawn until setShowFrame(true); the setter does not
	 * request a redraw itself.
	 */
	private boolean showFrame;

	public boolean isShowFrame() {
		return showFrame;
	}

	public void setShowFrame(boolean show) {
		this.showFrame = show;
	}

}
