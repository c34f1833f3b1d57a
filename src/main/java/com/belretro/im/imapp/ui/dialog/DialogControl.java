package com.belretro.im.imapp.ui.dialog;

import android.app.ProgressDialog;

/**
 * Control of a screen's wait dialog.
 */
public interface DialogControl {

    ProgressDialog showWaitDialog();

    ProgressDialog showWaitDialog(int resid);

    ProgressDialog showWaitDialog(String message);

    void hideWaitDialog();
}
