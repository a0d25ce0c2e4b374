package com.quavador.dui.oauth;

/**
 * Switches the progress message to authorizing and shows the dialog only if it is hidden.
 */
class QuavaDorOauthDialog$3 implements Runnable {
    QuavaDorOauthDialog dialog;

    @Override
    public void run() {
        dialog.progressDialog.setMessage("授权中...");
        if (!dialog.progressDialog.isShowing()) {
            dialog.progressDialog.show();
        }
    }
}
