package com.elnovik.model;

import java.io.Serializable;

/**
 * A user's identity on one network, as the comments server knows it. Passed between screens as an
 * Intent extra.
 */
public class LoginIdentity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userName;
    public String networkName;
    public String displayName;

    public LoginIdentity(String userName, String networkName, String displayName) {
        this.userName = userName;
        this.networkName = networkName;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName + " (" + networkName + ")";
    }
}
