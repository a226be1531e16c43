// Plain stand-in for the QQ community box SDK's answer callback. There is no community
// service here; see MBoxClient.
package com.tencent.mbox.cp;

public interface InfoListener {

    /** request: the request code (MBoxClient.UPLOAD, MBoxClient.RANKING); info: its answer. */
    void notify(int request, ResponseInfo info);
}
