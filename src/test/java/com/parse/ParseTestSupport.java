package com.parse;

/**
 * Lets each Robolectric test start the application (and so Parse) anew in the same class loader.
 */
public final class ParseTestSupport {

    private ParseTestSupport() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
