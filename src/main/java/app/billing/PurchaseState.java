/*
 * Holds a process-wide static flag that handlePurchases sets after a purchase.
 */
package app.billing;

public final class PurchaseState {

    public static boolean purchased;

}
