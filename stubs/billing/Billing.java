package billing;

/**
 * Stand-in for the store's billing service: the pro upgrade is unpaid until a test sets it owned.
 */
public class Billing {

    private static boolean proOwned;

    public static boolean isProOwned() {
        return proOwned;
    }

    public static void setProOwned(boolean owned) {
        proOwned = owned;
    }
}
