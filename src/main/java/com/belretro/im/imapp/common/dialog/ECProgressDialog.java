/*
 * Creates an indeterminate spinner dialog whose message comes from text or a string resource, and
 * which a touch outside it does not close.
 */
package com.belretro.im.imapp.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog with a message.
 */
public class ECProgressDialog extends ProgressDialog {

    public ECProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }

    public ECProgressDialog(Context context, int messageRes) {
        this(context, context.getString(messageRes));
    }
}
