package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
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

        private void a(Canvas c, RecyclerView recyclerView, View view,
                       float dX, float dY) {
            // Save and restore confine the translation to this one child, so the children drawn
            // after it keep their own positions.
            c.save();
            c.translate(dX, dY);
            recyclerView.drawChild(c, view, 0);
            c.restore();
        }

        @Override
        public void a(Canvas c, RecyclerView recyclerView, View view,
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
        public void b(Canvas c, RecyclerView recyclerView,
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
     * Hands dX and dY to ViewCompat.setTranslationX and setTranslationY instead of drawing, so the
     * second pass and the preparation step have nothing to do.
     */
    static class b implements android.support.v7.widget.a.b {
        @Override
        public void a(Canvas c, RecyclerView recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void a(View view) {
            ViewCompat.setTranslationX(view, 0f);
            ViewCompat.setTranslationY(view, 0f);
        }

        @Override
        public void b(Canvas c, RecyclerView recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {}

        @Override
        public void b(View view) {}
    }

    static class c_2 extends b {
        /** Highest elevation among the other children of the list. */
        private float a(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }
        @Override
        public void a(Canvas c, RecyclerView recyclerView, View view,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
                // Only the first active frame records the original and raises the view (1f above
                // the highest other, so 5f in the example above). Later frames find the tag and
                // keep the first value.
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    float newElevation = 1f + a(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.a(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void a(View view) {
            final Object tag = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
            // Restores only a stored Float, but always clears the tag so the next move records
            // afresh.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
            super.a(view);
        }
    }
}
