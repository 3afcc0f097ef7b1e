// Stand-in for the Android support library's Fragment (not the real library): Glide 3.7.0 names it in one of its
// Glide.with overloads and in its support request-manager fragment. The app's screens are AndroidX, so no instance
// of it is ever made; only the type must exist for Glide to compile against and load.
package android.support.v4.app;

public class Fragment {
}
