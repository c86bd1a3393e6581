/*
 * Adds item offsets for a grid RecyclerView: half the spacing on each side and between rows, and
 * the margin above the first row.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 用于纵向的GridLayout布局中，给每个item的边界添加间距
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int sideSpacing;
    private int topSpacing;
    private int bottomSpacing;
    private int margin;
    private int firstRowTop;
    private int halfSpacing;
    public GridSpacingDecoration(int margin, int spacing) {
        this.margin = margin;
        this.topSpacing=margin;
        this.bottomSpacing=margin;
        this.firstRowTop=margin;
        // Each side gets half the spacing, so two neighbouring items are spaced by the full value
        // together. An odd spacing such as 9 gives 4 per side.
        this.sideSpacing = spacing/2;
        this.halfSpacing = spacing/2;

    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 unless the layout manager is a GridLayoutManager. With any other manager no
        // position counts as the first row, so every item gets half spacing above.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {


        int spanCount = getSpanCount(parent);
        if (itemPosition < spanCount) {//说明是第一行
            outRect.set(sideSpacing, firstRowTop, sideSpacing, halfSpacing);
        } else {
            outRect.set(sideSpacing, halfSpacing, sideSpacing, halfSpacing);
        }
    }
}
