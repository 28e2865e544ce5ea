/*
 * Scales the temperature, label and time text of a quadrant to the quadrant's size whenever that
 * size changes, then asks for a fresh layout so the new sizes take effect.
 */
package lam.project.tscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Custom layout for T-Scanner quadrants which allows to update view dimensions when
 * the layout is placed on a new quadrant.
 */
public class QuadrantLayout extends RelativeLayout {
	
	/**
	 * Child positions within this layout; the child at each of these positions must be a TextView,
	 * or the casts in onSizeChanged fail.
	 */
	private static final int TEMP_VIEW_INDEX = 1;
	private static final int LABEL_VIEW_INDEX = 2;
	private static final int TIME_VIEW_INDEX = 3;
	
	public QuadrantLayout(Context context){
		this(context, null);
	}
	
	public QuadrantLayout(Context context, AttributeSet attrs){
		this(context, attrs, R.style.quadrantLayout);
	}
	
	public QuadrantLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		TextView displayTemp = (TextView) this.getChildAt(TEMP_VIEW_INDEX);
		TextView displayLabel = (TextView) this.getChildAt(LABEL_VIEW_INDEX);
		TextView displayTime = (TextView) this.getChildAt(TIME_VIEW_INDEX);
		// Temperature text is (w + h) / 12 px, so a 300x300 quadrant gives 50 px; label and time
		// use (w + h) / 33, about 18 px.
		displayTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) w + h) / 2.0f / 6.0f);
		displayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) w + h) / 3.0f / 11.0f);
		displayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) w + h) / 3.0f / 11.0f);
		// Posting defers the layout request until the current layout pass ends, so the new text
		// sizes get measured.
		post(new Runnable(){
			@Override
			public void run() {
				requestLayout();
			}
		});
	}
}
