// Stand-in for the Credentials API CredentialRequest (not the real SDK): which saved credentials a request asks for.
package com.google.android.gms.auth.api.credentials;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CredentialRequest {

    private final boolean passwordLoginSupported;
    private final List<String> accountTypes;

    private CredentialRequest(boolean passwordLoginSupported, List<String> accountTypes) {
        this.passwordLoginSupported = passwordLoginSupported;
        this.accountTypes = accountTypes;
    }

    /** A credential matches when it is a password sign-in (if those are asked for) or of an asked account type. */
    boolean matches(Credential credential) {
        if (credential.getAccountType() == null) {
            return passwordLoginSupported;
        }
        return accountTypes.contains(credential.getAccountType());
    }

    public static final class Builder {
        private boolean passwordLoginSupported;
        private List<String> accountTypes = Collections.emptyList();

        public Builder setPasswordLoginSupported(boolean supported) {
            this.passwordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = Arrays.asList(accountTypes);
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(passwordLoginSupported, accountTypes);
        }
    }
}
