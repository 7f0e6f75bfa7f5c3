package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws and resets item views while they are dragged or swiped.
 */
public interface b {

    /**
     * Draws the view displaced by dX and dY.
     *
     * @param c                 The canvas the children are drawn on
     * @param recyclerView      The list the view belongs to
     * @param view              The item view being moved
     * @param dX                The horizontal displacement
     * @param dY                The vertical displacement
     * @param actionState       The kind of interaction on the view
     * @param isCurrentlyActive True while the user is still interacting with the view
     */
    public void a(Canvas c, RecyclerView recyclerView, View view,
                  float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * Resets the view once it is no longer moved.
     *
     * @param view The item view that was moved
     */
    public void a(View view);

    /**
     * Draws the view displaced by dX and dY in the second drawing pass.
     *
     * @param c                 The canvas the children are drawn on
     * @param recyclerView      The list the view belongs to
     * @param view              The item view being moved
     * @param dX                The horizontal displacement
     * @param dY                The vertical displacement
     * @param actionState       The kind of interaction on the view
     * @param isCurrentlyActive True while the user is still interacting with the view
     */
    public void b(Canvas c, RecyclerView recyclerView,
                  View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * Prepares the view when it starts being moved.
     *
     * @param view The item view being moved
     */
    public void b(View view);
}
