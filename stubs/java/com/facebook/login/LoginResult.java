// Stand-in for the Facebook SDK LoginResult (not the real SDK): what a successful login hands the callback;
// the app reads the signed-in account from AccessToken and Profile.
package com.facebook.login;

public class LoginResult {
}
