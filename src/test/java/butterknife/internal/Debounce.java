package butterknife.internal;

/**
 * butterknife disables all bound clicks after one until its main-thread handler runs; a test
 * that ends before that leaves clicks off for the tests after it. Tests that click call this first.
 */
public final class Debounce {
    public static void enableClicks() {
        DebouncingOnClickListener.enabled = true;
    }
}
