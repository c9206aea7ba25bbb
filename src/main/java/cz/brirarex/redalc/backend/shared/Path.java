/*
 * Holds REST path segments and builds endpoint URLs by appending a segment to a base URL supplied
 * by the caller. The class cannot be instantiated.
 */
package cz.brirarex.redalc.backend.shared;

public final class Path {

    public static final String PATIENT = "/patient";
    public static final String PUSH_NOTIFICATION = "/push-notification";
    public static final String REPORT = "/report";

    private Path() {
        throw new IllegalStateException("Not intended for instantiation");
    }

    /**
     * Plain concatenation, so a base ending in a slash yields a double slash before the segment.
     */
    public static String patientRegistrationUrl(String basename) {
        return basename + PATIENT;
    }

    public static String getReportUrl(String baseName) {
        return baseName + REPORT;
    }
}
