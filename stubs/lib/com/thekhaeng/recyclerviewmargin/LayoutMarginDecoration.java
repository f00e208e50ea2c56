// Stand-in for recyclerview-margin (not served by any registry): equal spacing around and between the
// items of a grid of gridSpan columns.
package com.thekhaeng.recyclerviewmargin;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutMarginDecoration extends RecyclerView.ItemDecoration {
    private final int gridSpan;
    private final int itemSpace;

    public LayoutMarginDecoration(int gridSpan, int itemSpaceInPx) {
        this.gridSpan = gridSpan;
        this.itemSpace = itemSpaceInPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % gridSpan;
        outRect.left = itemSpace - column * itemSpace / gridSpan;
        outRect.right = (column + 1) * itemSpace / gridSpan;
        outRect.top = position < gridSpan ? itemSpace : 0;
        outRect.bottom = itemSpace;
    }
}
