// Stand-in for recyclerviewfastscroller's VerticalRecyclerViewFastScroller (on androidx's RecyclerView): a bar with a handle that follows the list's scrolling and scrolls it when dragged.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class VerticalRecyclerViewFastScroller extends View {

    private final Paint trackPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private RecyclerView recyclerView;
    private SectionTitleIndicator<?> sectionIndicator;
    private float progress;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
            int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
            setScrollProgress(range <= 0 ? 0f : list.computeVerticalScrollOffset() / (float) range);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar and handle colours are fixed here and attrs is not read for them, whereas the
        // library's view takes them from its rfs_ styled attributes.
        trackPaint.setColor(Color.LTGRAY);
        handlePaint.setColor(Color.DKGRAY);
    }

    /** The listener to add to the list so that the handle follows its scrolling. */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /** The list that dragging the handle scrolls. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Puts the handle at the progress, from 0 (top) to 1 (bottom). */
    public void setScrollProgress(float scrollProgress) {
        progress = Math.max(0f, Math.min(1f, scrollProgress));
        invalidate();
    }

    /** The bubble that shows the section of the position dragged to, from the list adapter's SectionIndexer. */
    public void setSectionIndicator(SectionTitleIndicator<?> sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    private float handleHeight() {
        return Math.min(getHeight(), 48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        float trackWidth = Math.max(2f, getWidth() / 8f);
        canvas.drawRect(centre - trackWidth / 2, 0, centre + trackWidth / 2, getHeight(), trackPaint);
        float top = progress * (getHeight() - handleHeight());
        canvas.drawRect(centre - trackWidth * 2, top, centre + trackWidth * 2, top + handleHeight(), handlePaint);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (sectionIndicator != null) {
                sectionIndicator.setVisibility(INVISIBLE);
            }
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return false;
        }
        setScrollProgress((event.getY() - handleHeight() / 2) / Math.max(1f, getHeight() - handleHeight()));
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        int position = Math.round(progress * (adapter.getItemCount() - 1));
        recyclerView.scrollToPosition(position);
        if (sectionIndicator != null && adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            int section = ((SectionIndexer) adapter).getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) {
                ((SectionTitleIndicator) sectionIndicator).setSection(sections[section]);
                sectionIndicator.setProgress(progress);
                sectionIndicator.setVisibility(VISIBLE);
            }
        }
        return true;
    }
}
