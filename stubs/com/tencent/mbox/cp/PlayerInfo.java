// Plain stand-in for the QQ community box SDK's ranking entry.
package com.tencent.mbox.cp;

public class PlayerInfo {

    public int score;
    public String nickName;
}
