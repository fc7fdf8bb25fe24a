package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Flow layout, that adds an ellipse view to the last line of the view if all
 * children views can not fit into the available lines
 * 
 */
public class EllipseFlowLayout extends ViewGroup {

	/**
	 * Must be set through setEllipseView before a second child is added or a line overflows,
	 * because queued children report their count to it.
	 */
	private EllipseHolder ellipseHolder;
	private View ellipseView;
	/** No limit until setMaxLines is called. */
	private int maxLines = Integer.MAX_VALUE;
	private int horizontalPadding;
	private int verticalPadding;
	private boolean addingEnabled = true;
	/**
	 * Written by onLayout and read by onDraw to decide whether to feed in another child or push
	 * one back out.
	 */
	private int lineCount;
	/**
	 * Children not shown yet or pushed out for exceeding maxLines; its size is the number the
	 * ellipse displays.
	 */
	private Queue<View> hiddenViews = new LinkedList<View>();

	public EllipseFlowLayout(final Context context) {
		super(context);
		init();
	}

	public EllipseFlowLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipseFlowLayout(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Add the "..." view to the view group
	 */
	private void attachEllipseView() {
		// Once the ellipse is attached, onDraw stops moving queued views in; only removeAllViews
		// turns this back on.
		addingEnabled = false;

		// A view can have only one parent, so it is detached from any previous one before being
		// added here.
		if (ellipseView.getParent() != null) {
			((ViewGroup) ellipseView.getParent()).removeView(ellipseView);
		}
		super.addView(ellipseView);
	}

	/**
	 * Init the view to default values
	 */
	private void init() {
		// A ViewGroup skips onDraw by default, and the one-by-one adding below only runs from
		// onDraw.
		setWillNotDraw(false);
		horizontalPadding = getResources().getDimensionPixelSize(
				R.dimen.flowlayout_horizontal_padding);
		verticalPadding = getResources().getDimensionPixelSize(
				R.dimen.flowlayout_vertical_padding);

	}

	/**
	 * Pass the number of hidden views to the ellipse holder
	 */
	private void updateEllipseSize() {
		ellipseHolder.setEllipseSize(hiddenViews.size());
	}

	@Override
	public void addView(final View child) {
		// Only the first child is added directly (index -1 appends). Later ones are queued and fed
		// in one per draw pass, so the line count is checked after each layout.
		if (getChildCount() == 0) {
			addView(child, getChildCount() - 1);
		} else {
			hiddenViews.add(child);
			updateEllipseSize();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (lineCount <= maxLines) {
			// Add views if available
			if (hiddenViews.isEmpty() || !addingEnabled) {
				// Nothing to add, or the ellipse view has already been attached
				return;
			}

			View viewToAdd = hiddenViews.remove();
			if (viewToAdd != null) {
				// Appended after the last child; adding only runs while no ellipse is attached.
				super.addView(viewToAdd, getChildCount());
			}
		} else {
			// Too many lines: push the last real child back into the queue, skipping the ellipse
			// if it is the last child.
			View viewToRemove = getChildAt(getChildCount() - 1);

			if (viewToRemove == ellipseView) {
				viewToRemove = getChildAt(getChildCount() - 2);
			}

			if (viewToRemove != null) {
				removeView(viewToRemove);
				hiddenViews.add(viewToRemove);

				updateEllipseSize();
			}

			if (addingEnabled) {
				attachEllipseView();
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		final int myWidth = r - l;
		int maxHeightInLine = 0;
		lineCount = 1;

		for (int j = 0; j < getChildCount(); ++j) {
			final View child = getChildAt(j);

			if (child.getVisibility() == View.GONE) {
				continue;
			}

			final int width = child.getMeasuredWidth();
			final int height = child.getMeasuredHeight();

			// Wrap when the child would cross the right padding. For example, with width 300,
			// right padding 10 and cursor 250, a 60 px child gives 320 > 300 and starts a new row.
			if (paddingLeft + width + getPaddingRight() > myWidth) {
				paddingLeft = getPaddingLeft();
				paddingTop += maxHeightInLine + verticalPadding;
				maxHeightInLine = height;
				lineCount++;
			}
			maxHeightInLine = Math.max(height, maxHeightInLine);

			child.layout(paddingLeft, paddingTop, paddingLeft + width,
					paddingTop + height);
			paddingLeft += width + horizontalPadding;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();

		final int myMeasureSize = MeasureSpec.EXACTLY;

		final int myWidth = ViewGroup.resolveSize(myMeasureSize, widthMeasureSpec);
		int maxHeightInLine = 0;

		for (int childIndex = 0; childIndex < getChildCount(); ++childIndex) {
			final View child = getChildAt(childIndex);

			final boolean isGone = child.getVisibility() == View.GONE;
			boolean isNCField = false;

			// Children whose Integer tag equals GONE are skipped as well
			if (child.getTag() instanceof Integer && !isGone) {
				isNCField = (Integer) child.getTag() == View.GONE;
			}

			if (isGone || isNCField) {
				continue;
			}

			final ViewGroup.LayoutParams layoutParams = child
					.getLayoutParams();

			child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec,
					0, layoutParams.width), ViewGroup.getChildMeasureSpec(
					heightMeasureSpec, 0, layoutParams.height));

			final int width = child.getMeasuredWidth();
			final int height = child.getMeasuredHeight();

			// Same wrapping rule as onLayout, so the measured height follows the same rows.
			if (paddingLeft + width + getPaddingRight() > myWidth) {
				paddingLeft = getPaddingLeft();
				paddingTop += maxHeightInLine + verticalPadding;
				maxHeightInLine = height;
			}
			maxHeightInLine = Math.max(height, maxHeightInLine);

			paddingLeft += width + horizontalPadding;
		}

		// The row tops so far plus the tallest child of the last row.
		int totalHeight = paddingTop + maxHeightInLine
				+ getPaddingBottom();
		setMeasuredDimension(myWidth, ViewGroup
				.resolveSize(totalHeight, heightMeasureSpec));
	}

	@Override
	public void removeAllViews() {
		// Reset so a refilled layout can attach the ellipse again.
		addingEnabled = true;
		hiddenViews.clear();
		super.removeAllViews();
	}

	@Override
	public void removeView(final View view) {
		// Keeps a removed view from being re-added later out of the queue.
		hiddenViews.remove(view);
		super.removeView(view);
	}

	/**
	 * Must be called
	 * @param ellipseHolder the view holder that computes the view
	 */
	public void setEllipseView(final EllipseHolder ellipseHolder) {
		this.ellipseHolder = ellipseHolder;
		this.ellipseView = this.ellipseHolder.getView();
	}

	/**
	 * @param maxLines the maximum number of lines to display
	 */
	public void setMaxLines(final int maxLines) {
		this.maxLines = maxLines;
	}
}
