// Plain stand-in for the SMS billing SDK's result callback (WMA = Wireless Messaging API).
// No SDK and no SMS service exist here; see WMASender.
package com.sina.utils.wma;

public interface WMANotify {

    /** Called once per message given to WMASender.addSendMsg. */
    void NotifyWMAResult(String number, String message, String errorMessage, boolean success);
}
