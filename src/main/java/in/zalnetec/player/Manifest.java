/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package in.zalnetec.player;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "in.zalnetec.player.permission.C2D_MESSAGE";
    }
}
