/*
 * Builds an AlertDialog whose body is a vertical column of buttons. Callers add buttons with
 * addButton and then call show. Each button runs its caller's listener and, once that returns,
 * cancels the dialog, so picking an option closes it.
 */
package com.xyz.fullscreenbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class OptionsDialog {
    Context context;
    private Dialog dialog;
    private LinearLayout container;

    public OptionsDialog(Context context, String title) {
        this.context = context;

        // The container is created before the dialog so it can be passed to setView; buttons added
        // later go into this same container.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void addButton(String label, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.cancel();
            }
        });
        // Buttons stack top to bottom in the order addButton is called.
        container.addView(button);
    }
}
