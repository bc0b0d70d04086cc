/*
 * Vertical masonry ViewGroup. populate turns every adapter row into a child at once, and onMeasure
 * fixes one shared column width. onLayout drops each child under the shortest column and sets
 * maxScroll. Scrolling is the view's own scrollY, clamped to 0..maxScroll. Drags come through
 * onInterceptTouchEvent and onTouchEvent, while flings run on a Scroller that the flinger runnable
 * steps each animation frame. Any adapter change rebuilds all children through the
 * DataSetObserver.
 */
package com.lorvelia.weishengjianzhuangxiu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.lorvelia.weishengjianzhuangxiu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流：每个子项放到当前最短的一列,整体竖直滚动
 */
public class StaggeredGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
	}

	private int numColumns;
	private int itemMargin;
	private boolean drawSelectorOnTop;
	private int colWidth;
	/**
	 * Largest allowed scrollY, recomputed on each layout; scrollTo clamps to it.
	 */
	private int maxScroll;
	private ListAdapter adapter;
	private List<View> items = new ArrayList<View>();
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private AbsListView.OnScrollListener onScrollListener;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * Last touch Y already turned into scrolling; it keeps the sub-pixel remainder between moves.
	 */
	private float lastY;
	/**
	 * True once a drag, or a catch of a running fling, has started; it tells onInterceptTouchEvent
	 * to take the gesture from the children.
	 */
	private boolean dragging;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	/**
	 * Steps the fling: it moves to the Scroller's current Y and reposts itself each frame until
	 * the Scroller finishes.
	 */
	private Runnable flinger = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		numColumns = a.getInteger(R.styleable.StaggeredGridView_mnumColumns, 3);
		itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0);
		drawSelectorOnTop = a.getBoolean(R.styleable.StaggeredGridView_mdrawSelectorOnTop, false);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The new adapter must be non-null. It is registered before populate so that later data
		// changes rebuild the children.
		adapter.registerDataSetObserver(observer);
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setItemMargin(int itemMargin) {
		this.itemMargin = itemMargin;
		requestLayout();
	}

	public void setDrawSelectorOnTop(boolean onTop) {
		drawSelectorOnTop = onTop;
	}

	public void setSelectionToTop() {
		scrollTo(0, 0);
	}

	/** 刷新后重新生成所有子项并回到顶部 */
	public void refreshreset() {
		scrollTo(0, 0);
		for (View v : items) {
			removeViewInLayout(v);
		}
		// Clearing items first leaves populate no old views to hand back as convertView, so every
		// row is built fresh.
		items.clear();
		populate();
	}

	/** 按适配器重新生成子项,原位置的 View 作为 convertView 复用 */
	private void populate() {
		// Copies the current children so the view at index i can be handed back as convertView for
		// row i; rows beyond the old count get null. This needs an adapter already set.
		List<View> old = new ArrayList<View>(items);
		for (View v : old) {
			removeViewInLayout(v);
		}
		items.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View v = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			// The listeners capture the row's position and view, and report the adapter's item id
			// for that position at click time.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
					}
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(
							StaggeredGridView.this, v, position, adapter.getItemId(position));
				}
			});
			items.add(v);
			// Views with no LayoutParams get MATCH_PARENT by WRAP_CONTENT.
			addViewInLayout(v, -1, v.getLayoutParams() == null ? generateDefaultLayoutParams() : v.getLayoutParams());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Splits the inner width among the columns after the gaps: 1080 px with no padding, a
		// margin of 10 and 3 columns gives (1080-20)/3 = 353.
		colWidth = (width - getPaddingLeft() - getPaddingRight() - itemMargin * (numColumns - 1)) / numColumns;
		for (View v : items) {
			// The width is fixed to the column; the height is unconstrained, so each child takes
			// its natural height.
			v.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int[] bottoms = new int[numColumns];
		int bottom = getPaddingTop();
		for (int i = 0; i < numColumns; i++) {
			bottoms[i] = bottom;
		}
		for (View v : items) {
			int c = 0;
			// Picks the shortest column. The strict < sends ties to the leftmost one, so the first
			// row fills columns 0, 1 and 2 in order.
			for (int i = 1; i < numColumns; i++) {
				if (bottoms[i] < bottoms[c]) {
					c = i;
				}
			}
			int x = getPaddingLeft() + c * (colWidth + itemMargin);
			// A margin goes above every item, including the first in each column.
			int y = bottoms[c] + itemMargin;
			v.layout(x, y, x + colWidth, y + v.getMeasuredHeight());
			bottoms[c] = y + v.getMeasuredHeight();
			bottom = Math.max(bottom, bottoms[c]);
		}
		// Content height minus view height, never below 0: content ending at 2500 px in an 1800 px
		// view, with margin and padding of 0, allows 700.
		maxScroll = Math.max(0, bottom + itemMargin + getPaddingBottom() - getHeight());
		// Re-clamps the current scroll, since shrunken content may leave it past the new
		// maxScroll.
		scrollTo(0, getScrollY());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Horizontal scroll is ignored and vertical scroll is held within 0..maxScroll, for drags,
		// flings and outside callers alike.
		super.scrollTo(0, Math.max(0, Math.min(y, maxScroll)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		int first = 0;
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			View v = items.get(i);
			// A child counts as visible if any part of it lies within [t, t+height).
			if (v.getBottom() > t && v.getTop() < t + getHeight()) {
				if (count == 0) {
					first = i;
				}
				// count spans from the first to the last visible index, so hidden items between
				// them in other columns are included.
				count = i - first + 1;
			}
		}
		// The AbsListView argument is passed as null, so listeners must not use it.
		onScrollListener.onScroll(null, first, count, items.size());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A down while a fling still runs is intercepted at once, which stops the fling under
			// the finger.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the touch slop the gesture becomes a drag and is taken from the child.
			if (Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive dy, which scrolls further down the list.
			int dy = (int) (lastY - ev.getY());
			if (dy != 0) {
				scrollBy(0, dy);
				// Moves lastY by only the whole pixels used, carrying the fraction: going from 100
				// to 97.6 scrolls 2 and leaves lastY at 98.
				lastY -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			// The velocity is negated because scrollY moves opposite to the finger; the fling is
			// bounded to 0..maxScroll.
			scroller.fling(0, getScrollY(), 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, maxScroll);
			postOnAnimation(flinger);
		// ACTION_UP falls through to here, so both end the gesture by releasing the tracker and
		// clearing dragging.
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Consumes every event, so the whole gesture stays with this view.
		return true;
	}
}
