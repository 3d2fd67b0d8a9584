/*
 * Shows a ProgressBar turned on its side, filling from bottom to top, whose value a vertical
 * finger drag sets. onMeasure and onSizeChanged hand the base class swapped width and height, and
 * onDraw rotates the canvas so the base class's horizontal drawing lands vertically. The real
 * sizes are kept in fields so setProgress can pass the swapped size to the base class again after
 * every change.
 */
package zensanor.alplayer.maxapp.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class Xplayer_VerticalProgressBar extends ProgressBar {
	private int height;
	private int oldHeight;
	private int oldWidth;
	private int width;

	public Xplayer_VerticalProgressBar(Context paramContext) {
		super(paramContext);
	}

	public Xplayer_VerticalProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public Xplayer_VerticalProgressBar(Context paramContext, AttributeSet paramAttributeSet, int defStyleAttr) {
		super(paramContext, paramAttributeSet, defStyleAttr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		// Rotating by -90 and then shifting by -height maps the base class's x axis onto the
		// view's upward axis, so x = 0 draws at the bottom edge and x = height at the top.
		paramCanvas.rotate(-90.0F);
		paramCanvas.translate(-getHeight(), 0.0F);
		super.onDraw(paramCanvas);
	}

	// Width and height are swapped so the bar is laid out vertically
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
		this.width = w;
		this.height = h;
		this.oldWidth = oldw;
		this.oldHeight = oldh;
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		if (isEnabled()) {
			switch (paramMotionEvent.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				setSelected(true);
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				setSelected(false);
				setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// The top of the view is full and the bottom is empty: with max 100 and height
				// 200, a touch at y = 50 gives i = 25 and progress 75.
				int i = (int) (getMax() * paramMotionEvent.getY() / getHeight());
				setProgress(getMax() - i);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
			}
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setProgress(int progress) {
		// A drag below the bottom edge gives a negative value here, which is held at 0.
		if (progress >= 0) {
			super.setProgress(progress);
		} else {
			super.setProgress(0);
		}
		onSizeChanged(this.width, this.height, this.oldWidth, this.oldHeight);
	}
}
