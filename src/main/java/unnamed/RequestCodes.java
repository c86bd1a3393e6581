/*
 * Fixed integer request codes, one per nested holder class; the four ids run from 1001 to 1004 and
 * are all distinct.
 */
package unnamed;

public class RequestCodes {

    public static class RequestStopwatch {
        public static int id = 1001;
    }

    public static class RequestBedsideStart {
        public static int id = 1003;
    }

    public static class RequestBedsideEnd {
        public static int id = 1004;
    }

    public static class RequestTimer {
        public static int id = 1002;
    }

}
