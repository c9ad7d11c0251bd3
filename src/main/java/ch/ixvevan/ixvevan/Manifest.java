/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package ch.ixvevan.ixvevan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ibizajuice.ibiza.permission.C2D_MESSAGE";
    }
}
