/*
 * Runs an in-game SMS purchase screen. A top menu lists the items in mainItems, and a second page
 * shows one item's description a page at a time, asks for confirmation and queues SMS messages on
 * a WMASender. changeSmsstate must run first so the interrupted game state and return mode are
 * known. After that, smsKeyProcess moves menuState, confirming and subState, and drawSms renders
 * them. NotifyWMAResult is this object's WMANotify callback from the sender: it counts successes,
 * applies the item's reward and saves progress. A verification flag, per-item send counts and a
 * running pay total are stored as system record 2.
 */
package src;

import com.sina.utils.wma.WMANotify;
import com.sina.utils.wma.WMASender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameSms implements WMANotify, GameData {

    private GameCanvas canvas;
    /**
     * Copied into canvas.gameState when the screen is left through the back key or a return mode
     * that exits.
     */
    private byte savedGameState;   //被中断的GameState
    /**
     * Chooses what smsreturn0 and smsreturn1 do on leaving; mode 0 is the only one that stays
     * inside this screen.
     */
    private byte returnMode;                //选择的返回模式
    /**
     * Set only after the last description page is confirmed. While it is true, up/down paging is
     * ignored and drawSms shows the command frame instead of the page buttons.
     */
    private boolean confirming;               //目前的状态，进行是否发送的确认
    /**
     * Set to 1 when item 0 is bought, and saved as the first byte of the record.
     */
    private byte verified;                    //是否已验证
    /**
     * Grows by sendStep on each successful message and is pinned to 101 once it passes 100. For
     * example, 100+2=102 becomes 101, and 101+2=103 becomes 101 again, so it never leaves byte
     * range.
     */
    private byte payTotal;
    /**
     * Stays null if the WMASender constructor throws ClassNotFoundException.
     */
    private WMASender sender = null;
    /**
     * 0 builds the message with sendSmsWithCode, 1 sends a fee code via sendFeeSms; any other
     * value sends nothing on confirm.
     */
    private int feeMode;
    /**
     * Current item, 0 to 3, used as the index into itemNames, menuTexts, sendCodes, sentCounts,
     * sendTargets, feeCodeIndex and sendStep.
     */
    private byte menuType;
    /**
     * Position within mainItems, not an item index; mainItems[selectedIndex] gives the item.
     */
    private byte selectedIndex;         //选中项
    private byte subState;                  //0:发送确认  1:发送中  2:购买成功  3:发送失败
    private byte menuState;                                  //0:一级菜单  1:二级菜单
    /**
     * First visible line of menuLines. It moves in steps of pageSize and is clamped to
     * 0..menuLines.length-pageSize.
     */
    private byte scrollPos;
    /**
     * Lines per description page, fixed at 10 by setmenuinfo.
     */
    private byte pageSize;

    /**
     * Current item's description after word wrapping, rebuilt by setmenuinfo.
     */
    private String[] menuLines;
    /**
     * sendPrefix and sendSuffix are fixed fields placed after the first field of every message
     * built by sendSmsWithCode.
     */
    private String sendPrefix = "58";
    private String sendSuffix = "113";
    /**
     * Per-item code appended near the end of the sendSmsWithCode message.
     */
    private String[] sendCodes = {"01", "02", "03", "04"};
    /**
     * Wrapped status text drawn inside the command frame; rebuilt by setsendword or
     * setcommandword.
     */
    private String[] commandLines;
    /**
     * Successful messages for the purchase in progress, per item; reset to 0 once the target is
     * reached and kept in the saved record.
     */
    private byte[] sentCounts = {0, 0, 0,0}; //发送计数
    /**
     * With every target at 1, the first successful message completes a purchase.
     */
    private byte[] sendTargets = {1, 1,1, 1}; //需发送条数
    private String[] itemNames = {"开启英雄之路","无敌复活","购买气量","等级提升"};
    /**
     * Per-item argument to getDoFeeCode when feeMode is 1, so item 1 uses code 4.
     */
    private byte[] feeCodeIndex = {1, 4,2,3};
    /**
     * The top menu lists only items 2 and 3; items 0 and 1 are reachable only through changeUi.
     */
    private byte[] mainItems = {2,3};
    /**
     * Used twice per item: as the code passed to getmQQSms and as the amount added to payTotal on
     * success.
     */
    private byte[] sendStep = {2,2,2,2};

    /**
     * Per-item description text, wrapped at width 200 by setmenuinfo.
     */
    private String[] menuTexts = {"$0天啸身上究竟有什么秘密，与若依之间又会发生什么故事，比武大会的冠军将会被哪个门派拿到？欲知后事，开启仙侠之旅吧！|需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？", "$0世间苍生危在旦夕，魔界之谜仍未解开，少侠岂能就此倒下。发送短信即可原地满血满蓝复活！当前场景所有敌人属性减半，并附赠30秒无敌时间。|需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？", "$0气量不足？利器无法获得？神器无法强化？发送短信即可获得灵气仙气魔气各30000。|需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否发送？","$0等级太低，敌人太强？神器无法装备？发送短信，我方全体角色立即提升等级5级。（满级100级）|需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？"};

    public GameSms(GameCanvas canvas) {
        this.canvas = canvas;
        new Scroll(canvas);

        // 初始化WMA发送器
        try {
            // The sender reports results back through NotifyWMAResult on this object.
            sender = new WMASender(this);
            sender.setConnection("sms://");
        } catch (ClassNotFoundException e) {
            // Leaving early keeps sender null and feeMode at its default of 0.
            return;
        }

        feeMode = canvas.mQQSms.getFeeMode();
    }

    /**
     * 改变短信状态
     */
    public void changeSmsstate(int nextState) {
        // Entry point: it always opens on the top menu, saves the current game state for the back
        // key, and keeps nextState as returnMode.
        menuState = 0;
        savedGameState = canvas.gameState;
        canvas.gameState = 17;
        returnMode = (byte)nextState;
    }

    /**
     * Opens an item's page directly, bypassing the top menu. Leaving relies on savedGameState and
     * returnMode, so changeSmsstate has to have run before it.
     */
    public void changeUi(int menuIndex) {

        menuType = (byte)menuIndex;
        subState = 0;
        menuState = 1;
        setmenuinfo();
    }

    /**
     * 短信按键处理
     */
    public void smsKeyProcess() {
        // 确定键
        if (Control.IsKeyDown(65536)) {
            // Confirm key: on the top menu it opens the selected item; on an item page it either
            // pages forward or starts the purchase.
            switch (menuState) {
                case 0: // 一级菜单确认

                        // For example, selectedIndex 1 gives mainItems[1] = 3.
                        menuType = mainItems[selectedIndex];
                        subState = 0;
                        menuState = 1;
                        setmenuinfo();

                    break;
                case 1: // 二级菜单
                    // While confirming, only subState 0 reacts. It switches to 1 (sending) before
                    // dispatching, so a second press cannot queue another message.
                    if(confirming){
                        // 对本类别进行确认
                        switch (subState) {
                            case 0: // 发送确认
                                subState = 1;
                                if (feeMode == 0) {
                                    sendSmsWithCode(sendStep[this.menuType]);
                                } else if (feeMode == 1) {
                                    sendFeeSms();
                                }
                                break;

                        }
                    }else{

                        // maxPage is the last valid scrollPos. For example, 23 lines with pageSize
                        // 10 gives 13; fewer than 10 lines would go negative and is clamped to 0,
                        // a single page.
                        byte maxPage = (byte)(menuLines.length - pageSize);

                        if (maxPage < 0) {
                            maxPage = 0;
                        }
                        // Confirming on the last page starts the purchase; on any earlier page it
                        // only moves forward.
                        if (scrollPos == maxPage) {
                                // 最后一页，进行发送确认
                                switch (menuType) {
                                    case 0:
                                        confirming = true;
                                        break;
                                    case 1:
                                        confirming = true;
                                        break;
                                    case 2:
                                        confirming = true;
                                        break;
                                    // Level-up is refused when checkallplayerlevel returns false:
                                    // a hint is shown and confirming stays false, so nothing is
                                    // sent.
                                    case 3:
                                        //判断是否都已经满级了
                                        if (!canvas.roleManager.checkallplayerlevel()){
                                            canvas.gameLogic.settishi("所有角色已满级，无法继续升级。", 0);
                                            confirming = false;
                                            break;
                                        }
                                        confirming = true;
                                        break;
                                }
                                if (confirming){
                                    // With nothing sent yet, the message goes out at once. With a
                                    // partial count, subState 0 instead shows the "already sent"
                                    // prompt and waits for another confirm.
                                    if(sentCounts[menuType] == 0){
                                        subState = 1;
                                    }else{
                                        subState = 0;
                                    }
                                    if (subState == 1) {
                                        if (feeMode == 0) {
                                            sendSmsWithCode(sendStep[this.menuType]);
                                        } else if (feeMode == 1) {
                                            sendFeeSms();
                                        }
                                    }
                                }

                        } else {
                            // 翻页
                            scrollPos += pageSize;
                            // Clamping keeps the last page full. With 23 lines, scrollPos goes 0,
                            // 10, then 13 instead of 20.
                            if (scrollPos > maxPage){
                                scrollPos = maxPage;
                            }
                        }
                    }

                    // Rebuilt after every confirm press so commandLines matches the new subState.
                    setsendword();
                    break;
            }
        }
        // 上 - 只在二级菜单支持滚动
        else if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
            switch (menuState) {
                case 0:
                    // Up wraps from the first top-menu entry to the last.
                    if(selectedIndex > 0){
                        selectedIndex--;
                    }else {
                        selectedIndex = (byte) (mainItems.length-1);
                    }
                    break;
                case 1:
                    if (!confirming) {
                        // Pages back by pageSize and stops at 0.
                        scrollPos-=pageSize;
                        if (scrollPos < 0){
                            scrollPos=0;
                        }
                    }
                    break;
            }
        }
        // 下
        else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
            switch (menuState) {
                case 0:
                    // Down wraps from the last top-menu entry to the first.
                    if(selectedIndex < mainItems.length-1){
                        selectedIndex++;
                    }else {
                        selectedIndex = 0;
                    }
                    break;
                case 1:
                    if (!confirming) {
                        // Same maxPage bound as the confirm key uses, so both ways of paging stop
                        // at the same line.
                        byte maxPage = (byte)(menuLines.length - pageSize);
                        if (maxPage < 0){
                            maxPage = 0;
                        }
                        scrollPos +=pageSize;
                        if (scrollPos > maxPage){
                            scrollPos = maxPage;
                        }
                    }
                    break;
            }
        }
        // 返回键
        else if (Control.IsKeyDown(131072)) {
            switch (menuState) {
                case 0: // 一级菜单返回
                    // Back from the top menu resumes the interrupted game state.
                    canvas.gameState = savedGameState;
                    break;
                case 1: // 二级菜单返回
                    if (confirming) { // 在二级菜单的确认状态
                        // subState 1 (sending) has no case here, so back is ignored until
                        // NotifyWMAResult reports a result.
                        switch (subState) {
                            case 0: // 发送确认，取消确认
                                confirming = false;
                                break;
                            case 2: // 购买成功，进行返回处理
                                confirming = false;
                                // After a successful purchase, smsreturn0 decides whether the
                                // screen is left.
                                smsreturn0();
                                break;
                            case 3: // 发送失败，取消确认
                                confirming = false;
                                break;
                        }
                    } else {
                        // Back from the description goes to the top menu or out of the screen,
                        // depending on returnMode.
                        smsreturn1();
                    }
                    break;
            }
        }
    }

    /**
     * 加载二级菜单的显示信息
     */
    public void setmenuinfo() {
        // 二级菜单进行翻页
        scrollPos = 0;
        // setmenuinfo must run whenever menuType changes, because key handling and drawing both
        // index menuLines and pageSize.
        pageSize = 10;
        menuLines = canvas.formatword(menuTexts[menuType], 200, 0);
    }

    /**
     * 设置发送状态，二级菜单的底部状态文本
     */
    public void setsendword() {

        // Every status starts with "$1". In subState 0 with no partial count, only that prefix is
        // formatted.
        commandLines = null;
        StringBuffer cmd = new StringBuffer("$1");
        // 在确认的时候显示发送状态
        switch (subState) {
            case 0: // 发送确认
                if (sentCounts[menuType] != 0) {
                    cmd.append("您已成功发送");
                    cmd.append(sentCounts[menuType]);
                    cmd.append("条短信，还需要发送");
                    // Remaining count is target minus sent; for example, a target of 3 with 1 sent
                    // shows 2.
                    cmd.append(sendTargets[menuType] - sentCounts[menuType]);
                    cmd.append("条短信，确定发送吗？");
                }
                break;
            case 1: // 正在发送
                cmd.append("发送中……");
                break;
            case 2: // 购买成功
                // Item 0 gets its own success text; the other items report saved progress,
                // matching the gameLogic.saveGame(4) call in NotifyWMAResult.
                if(menuType == 0){
                    cmd.append("购买成功，重新开始游戏，此功能不再要求付费。");
                }else{
                    cmd.append("购买成功，游戏进度已存储在存档五。");
                }
                break;
            case 3: // 发送失败
                cmd.append("发送失败。");
                break;
        }
        commandLines = canvas.formatword(cmd.toString(), 200,0);
    }

    /**
     * 设置下方显示的文字
     * @param text
     */
    public void setcommandword(String text) {
        // Replaces the status text with any caller text; drawSms shows it only while confirming.
        commandLines = canvas.formatword(text, 200,0);
    }

    /**
     * 短信菜单绘制
     */
    public void drawSms() {
        canvas.drawUIbackground();
        canvas.drawUiFrame(2, 120, 13,20);
        // Top menu entries are 35 pixels apart, starting at y 60, with text 8 pixels below each
        // frame. For example, i = 1 puts the frame at 95 and the text at 103.
        switch (menuState) {
            case 0: // 一级菜单
                canvas.drawcolorstring("高级商城",120,25,17,0xffffff,0);

                // 底部按钮
                canvas.drawcolorstring("确定",5,318,36,0xffffff,0);
                canvas.drawcolorstring("返回",235,318,40,0xffffff,0);
                for (int i = 0; i < mainItems.length; i++) {
                    if (selectedIndex == i){
                        // Frame style 4 marks the selected entry and style 3 the others; the text
                        // is drawn the same way in both cases.
                        canvas.drawUiFrame(4,120,60+i*35,20);
                        canvas.drawcolorstring(itemNames[mainItems[i]],120,68+i*35,17,0xffffff,0);

                    }else{
                        canvas.drawUiFrame(3,120,60+i*35,20);
                        canvas.drawcolorstring(itemNames[mainItems[i]],120,68+i*35,17,0xffffff,0);

                    }
                }

                break;
            case 1: // 二级菜单

                canvas.drawUiFrame(194, 120, 160,20);
                canvas.drawcolorstring(itemNames[menuType],120,25,17,0xffffff,0);
                canvas.drawStringArry(menuLines, 20, 55, 20,
                        this.scrollPos, this.pageSize, 0xffffff, canvas.colorPalette);

                // 绘制滚动箭头
                if (this.scrollPos != 0){
                    // The up arrow shows whenever the first page is not in view.
                    canvas.drawjiantou(0, 120, 40,33);
                }
                // The down arrow shows while lines remain below the current page.
                if (this.scrollPos < menuLines.length -this. pageSize){
                    canvas.drawjiantou(1, 120, 280,17);
                }


                // The three command frame variants are picked by subState: confirm, sending, and
                // the two result states share one.
                if (confirming) {
                    switch (subState) {
                        case 0: // 发送确认
                            canvas.drawCommandFrame(true, true);
                            if (commandLines != null) {
                                canvas.drawStringArry(commandLines, 120, 120, 17, 0, commandLines.length, 0x000000, canvas.colorPalette);
                            }
                            break;
                        case 1: // 正在发送
                            canvas.drawCommandFrame(false, false);
                            if (commandLines != null) {
                                canvas.drawStringArry(commandLines, 120, 120, 17, 0, commandLines.length,  0x000000, canvas.colorPalette);
                            }
                            break;
                        case 2: // 购买成功
                        case 3: // 发送失败
                            canvas.drawCommandFrame(false, true);
                            if (commandLines != null) {
                                canvas.drawStringArry(commandLines, 120, 120, 17, 0, commandLines.length,  0x000000, canvas.colorPalette);
                            }
                            break;
                    }
                }else{



                    // 计算最大偏移量
                    byte maxScroll = (byte)(menuLines.length - pageSize);
                    if (maxScroll < 0){
                        maxScroll = 0;
                    }

                    // The left label matches the confirm key's behaviour: "confirm" on the last
                    // page and "next page" before it.
                    if (scrollPos == maxScroll){
                        canvas.drawcolorstring("确定",5,318,36,0xffffff,0);
                    }else{
                        canvas.drawcolorstring("下一页",5,318,36,0xffffff,0);
                    }
                    canvas.drawcolorstring("返回",235,318,40,0xffffff,0);

                }
                break;
        }
    }

    /**
     * 购买成功后的返回处理
     */
    public void smsreturn0() {
        // After a purchase, mode 0 stays on the item page, and modes 1 to 3 resume the saved game
        // state.
        switch (returnMode) {
            case 0:
                break;
            case 1:
                canvas.gameState = savedGameState;
                break;
            case 2:
                canvas.gameState = savedGameState;
                break;
            case 3:
                canvas.gameState = savedGameState;
                break;
        }
    }

    /**
     * 二级菜单的返回处理
     */
    public void smsreturn1() {
        // Mode 0 returns to the top menu; mode 2 also starts a screen switch after restoring the
        // game state.
        switch (returnMode) {
            case 0: // 返回一级菜单
                menuState = 0;
                break;
            case 1:
                canvas.gameState = savedGameState;
                break;
            case 2:
                canvas.gameState = savedGameState;
                canvas.startSwitchScreen(0, (byte) 3, 6);

                break;
            case 3:
                canvas.gameState = savedGameState;
                break;
        }
    }

    /**
     * 存储短信数据
     */
    public void saveGame() {
        // The record write in savesmsdata is enclosed by openRMS and closeRMS on systemRms.
        canvas.systemRms.openRMS();
        savesmsdata();
        canvas.systemRms.closeRMS();
    }

    /**
     * 写入短信数据记录
     */
    public void savesmsdata() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The record is 6 bytes: verified, one byte for each of the 4 sentCounts entries, then
            // payTotal. loadsmsdata reads them back in the same order.
            dos.writeByte(verified);
            for (int i = 0; i < sentCounts.length; i++) {
                dos.writeByte(sentCounts[i]);
            }
            dos.writeByte(payTotal);
            byte[] data = baos.toByteArray();
            // Stored as system record 2, the same slot loadsmsdata reads.
            canvas.setsystemRecord(data, 2);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取存档
     */
    public void loadsmsdata() {
        // If the record is shorter than 6 bytes, reading stops at the exception, leaving the
        // remaining fields with their previous values.
        byte[] data = canvas.getsystemRecord(2);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            verified = dis.readByte();
            for (int i = 0; i < sentCounts.length; i++) {
                sentCounts[i] = dis.readByte();
            }
            payTotal = dis.readByte();
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isyanzheng() {
        if (verified == 1) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * 发送指定代码的短信
     */
    private void sendSmsWithCode(byte code) {
        // Per-item field placed before the sendCodes entry in the message.
        String[] parts = {"01", "10", "03","15"};
        // The array from getmQQSms(code) supplies element 1 as the destination and elements 0, 2
        // to 5 and 8 as message fields. All fields are joined by single spaces with the fixed
        // tokens.
        String[] smsdata = canvas.getmQQSms(code);
        StringBuffer buffer = new StringBuffer();
        buffer.append(smsdata[0]);
        buffer.append(" ");
        buffer.append(sendPrefix);
        buffer.append(" ");
        buffer.append(sendSuffix);
        buffer.append(" ");
        buffer.append("Z600");
        buffer.append(" ");
        buffer.append(smsdata[2]);
        buffer.append(" ");
        buffer.append(smsdata[3]);
        buffer.append(" ");
        buffer.append(smsdata[4]);
        buffer.append(" ");
        buffer.append(smsdata[5]);
        buffer.append(" ");
        buffer.append(smsdata[8]);
        buffer.append(" ");
        buffer.append(parts[menuType]);
        buffer.append(" ");
        buffer.append(sendCodes[menuType]);
        buffer.append(" ");
        buffer.append("Z600");

        String msg = buffer.toString();
        // Only queued here; the result arrives later through NotifyWMAResult.
        sender.addSendMsg(smsdata[1], msg, null);

    }

    /**
     * 发送费用代码短信
     */
    private void sendFeeSms() {
        // Element 1 of the returned array is the destination and element 0 the message body.
        String[] smsdata = canvas.mQQSms.getDoFeeCode(feeCodeIndex[menuType], 58);
        sender.addSendMsg(smsdata[1], smsdata[0], null);
    }

    /**
     * 短信发送结果回调
     */
    public void NotifyWMAResult(String number, String message, String errorMessage, boolean success) {
        if (success) {
            // menuType is read at callback time, so the credit goes to the item still selected
            // when the result arrives.
            payTotal += sendStep[menuType];
            payTotal = payTotal > 100 ? (byte)101 : payTotal;
            sentCounts[menuType]++;

            // When the target is reached, the purchase completes: the reward is applied once and
            // the count goes back to 0 for the next purchase.
            if (sentCounts[menuType] >= sendTargets[menuType]) {
                subState = 2;
                sentCounts[menuType] = 0;

                // 触发相应的游戏事件
                switch (menuType) {
                    case 0: // 开启英雄之路
                        verified = 1;
                        break;
                    case 1: // 复活并削弱敌人
                        canvas.roleManager.fuhuo();
                        canvas.roleManager.xueruoenemy();
                        break;
                    case 2: // 增加三种气量
                        // Adds 30000 to each of three values identified by 79, 80 and 81.
                        canvas.gameLogic.addyuanqi((short)79,30000);
                        canvas.gameLogic.addyuanqi((short)80,30000);
                        canvas.gameLogic.addyuanqi((short)81,30000);
                        break;
                    case 3: // 全体角色提升5级
                        canvas.roleManager.shengji(5);
                        break;
                }
                // The SMS record is saved, then the game into slot 4, so the reward persists.
                saveGame();
                canvas.gameLogic.saveGame(4);
            } else {
                // A partial purchase saves its count so the "still needed" prompt can resume it
                // later.
                subState = 0;
                saveGame();
            }
        } else {
            // A failure leaves counts and payTotal unchanged; back then clears confirming.
            subState = 3;
        }
        // Every result refreshes the status text shown in the command frame.
        setsendword();
    }

}
