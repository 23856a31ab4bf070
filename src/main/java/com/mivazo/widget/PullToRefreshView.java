/*
 * onInterceptTouchEvent watches the child's touches and takes the gesture once startPull sees a
 * drag past the touch slop in a direction the child cannot scroll. onTouchEvent then shows and
 * labels the header or footer and, on release past pullDistance, marks that end as refreshing and
 * calls its listener. While either end is refreshing no new pull starts, until the screen calls
 * onHeaderRefreshComplete or onFooterRefreshComplete. The first child from the layout becomes the
 * content, which onFinishInflate places between the header and footer it adds.
 */
package com.mivazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。Wraps one scrollable child (list, grid or scroll view): a pull down
 * while the child is at its top calls OnHeaderRefreshListener, a pull up while it is at its end
 * calls OnFooterRefreshListener. The header shows the last update time that the screens save
 * under "TIME" in the "TIME_SJ" preferences.
 */
public class PullToRefreshView extends LinearLayout {

	private TextView header;
	private TextView footer;
	private View content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerRefreshing;
	private boolean footerRefreshing;
	/** 0 没有拉动, 1 下拉, 2 上拉 */
	private int pulling;
	/**
	 * Raw screen Y of the latest ACTION_DOWN; every dy in a gesture is measured from it.
	 */
	private float downY;
	private int touchSlop;
	private int pullDistance;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, for example 120px at density 2.0; a pull longer than this arms the
		// refresh.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		// bar reads pullDistance for its padding, so pullDistance has to be computed first.
		header = bar(context);
		footer = bar(context);
	}

	private TextView bar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		bar.setTextColor(0xFF999999);
		bar.setVisibility(GONE);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		// The child takes the room left by the header and footer.
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = 0;
		lp.weight = 1;
		// After the header is added at index 0, getChildAt(0) is the header, which is why content
		// is read before.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 判断是否开始拉动 */
	private boolean startPull(float dy) {
		// A direction is chosen only once per gesture: once pulling is set, later moves keep it
		// even if the finger reverses.
		if (pulling == 0 && !headerRefreshing && !footerRefreshing) {
			// canScrollVertically(-1) false means the child is at its top; a header pull also
			// needs a listener, so with none set the child keeps the touch.
			if (dy > touchSlop && headerListener != null && !content.canScrollVertically(-1)) {
				pulling = 1;
			} else if (dy < -touchSlop && footerListener != null && !content.canScrollVertically(1)) {
				pulling = 2;
			}
		}
		return pulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getRawY();
			pulling = 0;
			return false;
		}
		// Returning true hands the rest of the gesture to onTouchEvent, and the child receives
		// ACTION_CANCEL.
		return e.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(e.getRawY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getRawY() - downY;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down event, so the gesture comes straight here.
			downY = e.getRawY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(dy);
			if (pulling == 1) {
				header.setVisibility(VISIBLE);
				// For example, at density 2 a 150px drag shows "松开刷新" followed by the last update
				// line.
				header.setText((dy > pullDistance ? "松开刷新" : "下拉刷新") + lastTime());
			} else if (pulling == 2) {
				footer.setVisibility(VISIBLE);
				footer.setText(-dy > pullDistance ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never starts a refresh; it only hides the bar.
			boolean release = e.getActionMasked() == MotionEvent.ACTION_UP;
			if (pulling == 1) {
				if (release && dy > pullDistance) {
					headerRefreshing = true;
					header.setText("正在刷新..." + lastTime());
					// headerListener is set here, because startPull only sets pulling to 1 when a
					// header listener exists.
					headerListener.onHeaderRefresh(this);
				} else {
					header.setVisibility(GONE);
				}
			} else if (pulling == 2) {
				if (release && -dy > pullDistance) {
					footerRefreshing = true;
					footer.setText("正在加载...");
					footerListener.onFooterRefresh(this);
				} else {
					footer.setVisibility(GONE);
				}
			}
			// Cleared so the next gesture can choose a direction; the refreshing flags stay set
			// and block new pulls until the matching Complete call.
			pulling = 0;
			break;
		}
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	private String lastTime() {
		String time = getContext().getSharedPreferences("TIME_SJ", Context.MODE_PRIVATE).getString("TIME", "");
		// When no time has been saved, the header shows only its label.
		return "".equals(time) ? "" : "\n最后更新：" + time;
	}

	/** 下拉刷新结束（没有在刷新时只是隐藏header） */
	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setVisibility(GONE);
	}

	/** 上拉加载结束（没有在加载时只是隐藏footer） */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
