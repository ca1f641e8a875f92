package me.dortedex.mdonate.utils;

public class Util {

    /**
     * The time in its largest whole unit, such as 45s, 5m, 2h or 3d.
     */
    public static String getShortTime(long millis) {
        long seconds = millis / 1000;
        if (seconds < 60) {
            return seconds + "s";
        }
        if (seconds < 3600) {
            return seconds / 60 + "m";
        }
        if (seconds < 86400) {
            return seconds / 3600 + "h";
        }
        return seconds / 86400 + "d";
    }
}
