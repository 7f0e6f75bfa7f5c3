/*
 * Static draw and log hooks called from several views; both bodies are empty, so calls have no
 * effect.
 */
package com.xyz.fullscreenbrowser;

import android.graphics.Canvas;
import android.view.View;

public class DrawHelper {

    public static void drawOverlay(View view, Canvas canvas) {
    }

    public static void logDebug(String message) {
    }


}
