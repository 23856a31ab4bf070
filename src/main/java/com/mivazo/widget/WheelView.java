/*
 * State is currentItem plus a pixel offset for a drag that has not yet reached a whole row. onDraw
 * paints rows around currentItem shifted by that offset; onTouchEvent turns the offset into
 * whole-item steps through change, which wraps or clamps the index and notifies the listeners. Row
 * height is twice TEXT_SIZE.
 */
package com.mivazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.mivazo.adapter.WheelAdapter;
import com.mivazo.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。Draws the adapter's items as text, the current one in the middle. A drag or fling
 * changes the current item and tells the change listeners; setCurrentItem does not tell them,
 * and an index out of range is ignored.
 */
public class WheelView extends View {

	/** 文字大小(px) */
	public int TEXT_SIZE = 24;

	/**
	 * The preferred height is five rows; onDraw also paints one row above and one below, seven in
	 * all, so rows sliding in during a drag are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private VelocityTracker velocityTracker;
	private float lastY;
	/** 拖动中的偏移(px) */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * A current item past the end of the new data moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= count()) {
			// An empty adapter gives max(0, -1) = 0.
			currentItem = Math.max(0, count() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= count()) {
			return;
		}
		currentItem = index;
		// Any half-finished drag offset is dropped so the new item sits in the middle.
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		// For example TEXT_SIZE 24 gives 48px rows and a preferred height of 240px.
		return TEXT_SIZE * 2;
	}

	private boolean canMove(int step) {
		// A cyclic wheel can always move; otherwise the step must stay within 0 to count-1, which
		// also blocks every move when there are no items.
		return cyclic || (currentItem + step >= 0 && currentItem + step < count());
	}

	/** 用户滚动到index，通知监听 */
	private void change(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		// Cyclic indexes wrap: with 10 items, -1 gives 9 and 12 gives 2, and the added count fixes
		// Java's negative remainder. Otherwise the index is clamped, so a fling of 5 steps from
		// item 8 of 10 stops at 9.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners hear only real changes, and get the index after wrapping or clamping.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize asks for five rows but gives way to an exact or at-most height from the
		// parent.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		// Row i is drawn at centerY + i*h + offset; adding TEXT_SIZE/3 lowers the baseline so the
		// text looks centred in its row.
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
		paint.setTextSize(TEXT_SIZE);
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// On a cyclic wheel with fewer than seven items, the same item can appear in more
				// than one row.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				// Only the middle row (i == 0) is dark; all other rows are grey.
				paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
				canvas.drawText(text, getWidth() / 2f, centerY + i * h + offset + TEXT_SIZE / 3f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = itemHeight();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parents such as a scroll view from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// offset adds up the drag; each time it passes half a row it becomes one item step.
			// With h 48, a 30px drag down makes offset 30 > 24, so offset becomes -18 and the
			// previous item becomes current.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the previous items to the middle.
			while (offset > h / 2f && canMove(-1)) {
				offset -= h;
				change(currentItem - 1);
			}
			while (offset < -h / 2f && canMove(1)) {
				offset += h;
				change(currentItem + 1);
			}
			// At an end of a non-cyclic wheel the loops stop, and this clamp keeps the rows from
			// being dragged more than half a row past it.
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			// A fling moves one item per 4 item heights per second of speed.
			int steps = (int) (-velocityTracker.getYVelocity() / (h * 4));
			// The tracker is given back at each gesture end and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			if (steps != 0) {
				change(currentItem + steps);
			}
			// Nothing animates the settle: the leftover offset is dropped and the current item
			// snaps to the middle.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
