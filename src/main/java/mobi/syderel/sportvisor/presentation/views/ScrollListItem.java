/*
 * Horizontal scroll view that runs an optional callback after each of its own draw passes, so
 * outside code can react whenever the view is redrawn.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollListItem extends HorizontalScrollView {
	
	public interface OnDrawVisitor{
		void visit();
	}
	
	OnDrawVisitor onMeasureVisitor = null;
	
    public ScrollListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ScrollListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListItem(Context context) {
        super(context);
    }
    
    /**
     * Replaces any earlier visitor; passing null stops the callbacks.
     */
    public void setOnDrawVisitor(OnDrawVisitor visitor){
    	onMeasureVisitor = visitor;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Runs after the superclass has finished drawing.
		if(onMeasureVisitor != null)
			onMeasureVisitor.visit();
	}
}
