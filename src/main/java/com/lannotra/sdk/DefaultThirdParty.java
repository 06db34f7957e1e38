/*
 * No-op IThirdParty: it reports login as unsupported, does nothing on login, returns an empty
 * profile Bundle, fails every share and gives no web view intent.
 */
package com.lannotra.sdk;

import android.content.Intent;
import android.os.Bundle;

public class DefaultThirdParty implements IThirdParty {
    @Override
    public boolean isLoginSupported() {
        return false;
    }

    @Override
    public void login() {

    }

    @Override
    public Bundle getProfile() {
        return new Bundle();
    }

    @Override
    public boolean share(Bundle params) {
        return false;
    }

    @Override
    public Intent getWebViewActivityIntent() {
        return null;
    }
}
