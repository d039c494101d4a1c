/*
 * Builds a title-less dialog from the dialog_message layout and puts the text into its message
 * view. Its yes view closes it. The dialog is shown before it is returned, so a caller that wants
 * yes to do more replaces that listener on the returned dialog.
 */
package com.solvinex.jahz.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.solvinex.jahz.R;

public class MyDialog {
    /**
     * Shows the message with a yes button that closes the dialog, unless the caller sets its own
     * listener on R.id.yes.
     */
    public static Dialog iPhone(String message, Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((CustomTextView) dialog.findViewById(R.id.message)).setText(message);
        ((CustomTextView) dialog.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
