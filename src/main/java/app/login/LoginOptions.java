/*
 * Fluent holder of login feature switches in which each setter returns this so calls can be
 * chained. Lucky-cat login is offered only when it is enabled here and LocalAccountStore has
 * flagged a first install.
 */
package app.login;

import app.login2.LocalAccountStore;

public class LoginOptions {
    private boolean loginEnabled = true;
    private boolean lineEnabled = false;
    private boolean luckyCatEnabled = false;

    public LoginOptions setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
        return this;
    }

    public LoginOptions setLuckyCatEnabled(boolean luckyCatEnabled) {
        this.luckyCatEnabled = luckyCatEnabled;
        return this;
    }

    public LoginOptions setLineEnabled(boolean lineEnabled) {
        this.lineEnabled = lineEnabled;
        return this;
    }

    /**
     * Reads the static flag on every call, so the answer can change after checkFirstLoad or
     * writeMarkerFile runs.
     */
    public boolean canShowLuckyCat() {
        return LocalAccountStore.firstInstall && luckyCatEnabled;
    }

    public boolean isLineEnabled() {
        return lineEnabled;
    }
}
