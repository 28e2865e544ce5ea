package lam.project.tscanner;

public final class Manifest {
    /**
     * Third-party apps must request exactly this string to be allowed to write temperatures.
     */
    public static final class permission {
        /**
         * Permission to allow the update on the database to third-party applications.
         */
        public static final java.lang.String WRITE_TEMPERATURE="lam.project.tscanner.WRITE_TEMPERATURE";
    }
}
