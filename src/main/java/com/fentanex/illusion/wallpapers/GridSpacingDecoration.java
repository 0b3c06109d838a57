/*
 * Spaces grid cells evenly: each cell gets half the gap on all four sides, so two neighbours add
 * up to the full gap.
 */
package com.fentanex.illusion.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts a gap of the given size in dp between the cells of a grid. */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    GridSpacingDecoration(Context context, float spacingDp) {
        // dp are converted to px at the display's density. At density 1.0, 4 dp gives 4 px and
        // halfSpacing 2. An odd 3 px rounds 1.5 up to 2, for a 4 px gap.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        halfSpacing = Math.round(px / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side of every cell gets the same half, so the grid's outer edge gets only half a
        // gap.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
