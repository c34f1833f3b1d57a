/*
 * Builds alert dialogs that show a message with a positive button and, optionally, a negative one.
 * Both public builders go through the private one, which sets the message and the positive button;
 * buildAlert then adds the negative button to what it returns.
 */
package com.belretro.im.imapp.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog with a message and one or two buttons.
 */
public class ECAlertDialog extends AlertDialog {

    /**
     * Protected, so dialogs come only from the static builders or from subclasses.
     */
    protected ECAlertDialog(Context context) {
        super(context);
    }

    /** Message with a negative and a positive button; a null listener just closes the dialog. */
    public static ECAlertDialog buildAlert(Context context, CharSequence message, CharSequence negativeText,
                                           CharSequence positiveText, DialogInterface.OnClickListener onNegative,
                                           DialogInterface.OnClickListener onPositive) {
        // The shared builder has already set the positive button, so this overload only adds the
        // negative one.
        ECAlertDialog dialog = buildPositiveAlert(context, message, positiveText, onPositive);
        dialog.setButton(BUTTON_NEGATIVE, negativeText, onNegative);
        return dialog;
    }

    /** Message with an OK button. */
    public static ECAlertDialog buildPositiveAlert(Context context, String message,
                                                   DialogInterface.OnClickListener onPositive) {
        // The positive label falls back to the platform's localized OK string.
        return buildPositiveAlert(context, message, context.getString(android.R.string.ok), onPositive);
    }

    private static ECAlertDialog buildPositiveAlert(Context context, CharSequence message, CharSequence positiveText,
                                                    DialogInterface.OnClickListener onPositive) {
        ECAlertDialog dialog = new ECAlertDialog(context);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, positiveText, onPositive);
        return dialog;
    }
}
