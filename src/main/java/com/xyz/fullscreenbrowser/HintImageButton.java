/*
 * Shows an ImageButton's tag text as a short toast placed near the button on long press. After
 * normal rendering, each draw is passed through DrawHelper.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

/** Shows toast with description when user long clicks on this button. */
public class HintImageButton extends ImageButton {

    public HintImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no tag there is nothing to show, so returning false leaves the long click
                // unconsumed.
                if (getTag() == null) {
                    return false;
                }

                // Show toast above button
                int loc[] = new int[2];
                HintImageButton.this.getLocationInWindow(loc);
                Toast toast = Toast.makeText(
                        HintImageButton.this.getContext(),
                        HintImageButton.this.getTag().toString(),
                        Toast.LENGTH_SHORT);
                final int yOffset = 128;
                // Anchors the toast at the button's position in the window, moved up by yOffset
                // pixels, e.g. a button at y=500 gets its toast at y=372.
                toast.setGravity(Gravity.TOP | Gravity.LEFT, loc[0], loc[1] - yOffset);
                toast.show();

                // Returning true consumes the long click.
                return true;
            }
        });
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        DrawHelper.drawOverlay(this, canvas);
    }



}
