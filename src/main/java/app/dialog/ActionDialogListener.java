/*
 * Adapts a no-argument function to a dialog click listener, so every click runs the stored action
 * whichever button or dialog fired it.
 */
package app.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final Function0 action;

    public ActionDialogListener(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        action.invoke();
    }
}
