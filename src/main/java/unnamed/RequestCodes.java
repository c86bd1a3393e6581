package unnamed;

/**
 * Request codes 1001 to 1004. Each must stay distinct so results can be told apart.
 */
public class RequestCodes {

    public static class RequestAlpha {
        public static int id = 1001;
    }

    public static class RequestBeta {
        public static int id = 1003;
    }

    public static class RequestDelta {
        public static int id = 1004;
    }

    public static class RequestGamma {
        public static int id = 1002;
    }

}
