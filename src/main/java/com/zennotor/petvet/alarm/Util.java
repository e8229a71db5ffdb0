package com.zennotor.petvet.alarm;

/**
 * Small helpers shared by the alarm classes.
 */
public class Util {

    private Util() {
    }

    /**
     * Joins the string forms of the given values, with no separator. A null value is written as
     * "null". Example: concat(0, " ", 1) gives "0 1".
     */
    public static String concat(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
