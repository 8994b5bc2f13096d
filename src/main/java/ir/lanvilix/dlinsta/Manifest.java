/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package ir.lanvilix.dlinsta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.lanvilix.dlinsta.permission.C2D_MESSAGE";
    }
}
