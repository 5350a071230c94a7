package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which this app no longer ships. Glide 3.7 names it
 * in overloads of Glide.with(...) and in instanceof checks; no object of this type is ever made here.
 */
public class Fragment {
}
