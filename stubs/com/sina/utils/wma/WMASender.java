// Plain stand-in for the SMS billing SDK's message sender. No SDK and no SMS service exist here:
// nothing is sent, and every message is reported unpaid (failed) through WMANotify.NotifyWMAResult.
// Only a test's own call to setPaidForTest(true) makes messages report success.
package com.sina.utils.wma;

public class WMASender {

    private static boolean paidForTest = false;

    private WMANotify notify;

    /** Declares ClassNotFoundException because GameSms catches it; this stand-in never throws it. */
    public WMASender(WMANotify notify) throws ClassNotFoundException {
        this.notify = notify;
    }

    public void setConnection(String url) {
    }

    /** Reports the result at once: failure, unless a test has switched payment on. */
    public void addSendMsg(String number, String message, String extra) {
        if (paidForTest) {
            notify.NotifyWMAResult(number, message, null, true);
        } else {
            notify.NotifyWMAResult(number, message, "no SMS service", false);
        }
    }

    /** For tests only; no game code or setting calls this. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
