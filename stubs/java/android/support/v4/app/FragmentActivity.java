// Stand-in for the Android support library's FragmentActivity (not the real library): Glide 3.7.0 names it in one of
// its Glide.with overloads and tests a Context against it. The app's activities are AndroidX, so the test is always
// false and none of its members is called; like the real one, it is an Activity.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
