package app.login;

import app.login2.LocalAccountStore;

public class LoginOptions {
    private boolean loginEnabled = true;
    private boolean guestMode = false;
    private boolean sampleMode = false;

    public LoginOptions setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
        return this;
    }

    public LoginOptions setSampleMode(boolean sampleMode) {
        this.sampleMode = sampleMode;
        return this;
    }

    public LoginOptions setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
        return this;
    }

    public boolean canShowGuest() {
        return LocalAccountStore.firstInstall && sampleMode;
    }

    public boolean isGuestMode() {
        return guestMode;
    }
}
