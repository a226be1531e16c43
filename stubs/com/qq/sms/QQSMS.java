// Plain stand-in for the QQ SMS billing SDK, which supplies the fields of a billing message and
// the game-center address. No SDK and no service exist here: the fields are fixed placeholders,
// and the game-center address points at this machine.
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {

    public QQSMS(MIDlet midlet) {
    }

    /** 0: the game builds its own message (GameSms.sendSmsWithCode). */
    public int getFeeMode() {
        return 0;
    }

    /** {message head, number}. */
    public String[] requestSMS(int index) {
        return new String[] {"0", "0"};
    }

    public String getChannelFirst() {
        return "0";
    }

    public String getChannelSecond() {
        return "0";
    }

    public String getInterChannel() {
        return "0";
    }

    public String getTerm() {
        return "0";
    }

    public String[] getFreeCode() {
        return new String[] {"0", "0"};
    }

    public String getQQ() {
        return "0";
    }

    /** {message, number}. */
    public String[] getDoFeeCode(int feeCode, int gameId) {
        return new String[] {"0", "0"};
    }

    public String getGameCenterUrl() {
        return "http://127.0.0.1/gamecenter";
    }
}
