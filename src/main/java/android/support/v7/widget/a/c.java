package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.h.y;
import android.support.v7.widget.aa;
import android.view.View;

/**
 * Implementations of {@link android.support.v7.widget.a.b}.
 */
class c {

    /**
     * Draws the moved view through the canvas instead of moving the view itself; the other methods
     * of this type hide and restore it.
     */
    static class a implements android.support.v7.widget.a.b {

        private void a(Canvas c, aa recyclerView, View view,
                       float dX, float dY) {
            // Save and restore confine the translation to this one child, so the children drawn
            // after it keep their own positions.
            c.save();
            c.translate(dX, dY);
            recyclerView.drawChild(c, view, 0);
            c.restore();
        }

        @Override
        public void a(Canvas c, aa recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Action state 2 is drawn only in the second pass (b), so each moved view is drawn
            // exactly once per frame, in one pass or the other.
            if (actionState != 2) {
                a(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void a(View view) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void b(Canvas c, aa recyclerView,
                      View view, float dX, float dY, int actionState,
                      boolean isCurrentlyActive) {
            if (actionState == 2) {
                a(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void b(View view) {
            // Hidden while moving so the normal layout pass does not draw it a second time at its
            // resting place.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands dX and dY to y.a and y.b instead of drawing, so the second pass and the preparation
     * step have nothing to do.
     */
    static class b implements android.support.v7.widget.a.b {
        @Override
        public void a(Canvas c, aa recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            y.a(view, dX);
            y.b(view, dY);
        }

        @Override
        public void a(View view) {
            y.a(view, 0f);
            y.b(view, 0f);
        }

        @Override
        public void b(Canvas c, aa recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {}

        @Override
        public void b(View view) {}
    }

    static class c_2 extends b {
        /** Highest elevation among the other children of the list. */
        private float a(aa recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = y.n(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }
        @Override
        public void a(Canvas c, aa recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation);
                // Only the first active frame records the original and raises the view (1f above
                // the highest other, so 5f in the example above). Later frames find the tag and
                // keep the first value.
                if (originalElevation == null) {
                    originalElevation = y.n(view);
                    float newElevation = 1f + a(recyclerView, view);
                    y.d(view, newElevation);
                    view.setTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.a(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void a(View view) {
            final Object tag = view.getTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation);
            // Restores only a stored Float, but always clears the tag so the next move records
            // afresh.
            if (tag != null && tag instanceof Float) {
                y.d(view, (Float) tag);
            }
            view.setTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation, null);
            super.a(view);
        }
    }
}
