/*
 * Contract for passing a touch event on and reporting whether it was consumed.
 */
package mobi.syderel.sportvisor.presentation.interfaces;

import android.view.MotionEvent;

public interface IScrollDispatcher {

	public boolean dispatchTouchEvent(MotionEvent ev);
}
