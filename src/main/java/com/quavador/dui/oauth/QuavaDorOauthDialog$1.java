package com.quavador.dui.oauth;

/**
 * Switches the progress message to logging in and shows the dialog only if it is hidden.
 */
class QuavaDorOauthDialog$1 implements Runnable {
    QuavaDorOauthDialog dialog;

    @Override
    public void run() {
        dialog.progressDialog.setMessage("登录中...");
        if (!dialog.progressDialog.isShowing()) {
            dialog.progressDialog.show();
        }
    }
}
