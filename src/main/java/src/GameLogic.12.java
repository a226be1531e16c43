package src;

public class GameLogic implements GameData{
    // 数据成员
    private GameCanvas canvas;       // 游戏画布
    Scroll scroll;        // 滚动文本

    private int[] counters = { (int) 0, (int)0, (int)0 };   // 三种气量的拥有数量

    private byte menuMask = 0;             // 已开启菜单的位标记
    private short[] itemIconIds = { (short) 9, (short)204, (short)171, (short)10 };   // 修为界面各选项的图标
    private short[][] weaponList; // 武器列表
    private short[][] armorList;  // 防具列表
    private short[][] accessoryList;// 饰品列表
    short[] itemCounts;            // 各物品拥有数量
    final byte[] itemTypes;        // 物品类型
    String[][] itemNames;          // 物品名称与说明

    private int[][] costTable;     // 材料折算气量：[0]气量种类，[1]单个数量所需气量
    private short[][] materialTable; // 装备炼化所需材料
    private int[][] sellPrices;    // 装备炼化所需气量

    short[][][] dataTable;
    short[][] combineSkills; // 组合技
    short[][] npcTable; // 召唤兽表
    String[][] combineNames; // 组合技名称与说明
    String[][] petNames;     // 召唤兽名称与说明
    String[][] npcNames;     // 角色名称与说明
    String[][] areaInfo;    // 区域介绍

    private byte tipState;           // 提示状态
    private boolean commandOpen; // 指令框是否打开
    private byte commandId;          // 指令ID
    private short[] fxIds;           // 按键图标Id
    private byte craftState;         // 炼化界面状态
    private short[] buttonX;         // 当前炼化的装备数据
    private short[] buttonW;         // 所需材料及数量
    private int[] priceTable;        // 所需气量种类及数量
    boolean isInitialized;          // 是否已炼化

    private byte combineCursor;      // 组合技光标
    byte rewardIndex;   // 召唤兽光标
    byte dialogIndex;        // 修为菜单光标
    private byte pageMax;            // 当前查看的角色
    private byte itemCursor;         // 掉落物品光标
    private short drawX;             // 角色信息中显示的数值
    private byte[] drawStates;        // 掉落物品
    private short[] effectIds;        // 角色头像框

    public void drawZhuangbeicailiao(int x, int y){  // 绘制炼化所需材料
        int orignalX = x;
        canvas.drawString("需要材料",x,y,20,0xffffff);
        x+=80;
        canvas.drawString("需要数量",x,y,20,0xffffff);
        x+=80;
        canvas.drawString("拥有数量",x,y,20,0xffffff);

        y+=20;
        for(int i=0;i<buttonW.length;i+=2){
            if(buttonW[i]>=0){
                int color=0xffffff;
                x=orignalX;
                drawItemicon(buttonW[i],-1,x,y,true);
                x+=40;
                canvas.drawString(itemNames[buttonW[i]][0],x,y+30,36,0xffffff);
                x+=40;
                canvas.drawString(""+buttonW[i+1],x+48,y+30,40,0xffffff);//所需数量
                x+=80;
                // 数量不足时显示红色
                if(itemCounts[buttonW[i]]<buttonW[i+1]){
                    color=0xff0000;
                }
                canvas.drawString(""+itemCounts[buttonW[i]],x+48,y+30,40,color); //拥有数量
                y+=35;
            }
        }

        for(int i=0;i<priceTable.length;i+=2){
            int color=0xffffff;
            x=orignalX;
            drawItemicon(priceTable[i],-1,x,y,true);
            x+=40;
            canvas.drawString(itemNames[priceTable[i]][0],x,y+30,36,0xffffff);
            x+=40;
            canvas.drawString(""+priceTable[i+1],x+48,y+30,40,0xffffff);//所需气量
            x+=80;
            // counters has three slots, so priceTable[i] must lie in 79 to 81 or this throws.
            if(counters[priceTable[i]-79]<priceTable[i+1]){
                color=0xff0000;
            }
            canvas.drawString(""+counters[priceTable[i]-79],x+48,y+30,40,color);//拥有气量
            y+=35;
        }
    }

    public boolean checkqiliang(){// 检查气量能否补足缺少的材料，够则扣除
        int[] add={0,0,0};
        int[] sub={0,0,0};
        // Only the first pair of priceTable is read here; initgetweaponUi always builds it with
        // length 2. Its id minus 79 picks the counters slot, so qi ids run 79 to 81 for the three
        // kinds.
        add[priceTable[0]-79]=priceTable[1];
        // Entries with a negative material id are empty slots and are skipped, here and in both
        // draw methods.
        for(int i=0;i<buttonW.length;i+=2){
            if(buttonW[i]>=0){
                if(itemCounts[buttonW[i]]<buttonW[i+1]) {
                    // Only the shortfall is converted. Example: need 8, own 3, cost 5 per unit
                    // gives 5 x 5 = 25 of that qi kind.
                    int A=(buttonW[i+1]-itemCounts[buttonW[i]]);
                    int B=costTable[buttonW[i]][1];
                    // Shortfalls of different materials that convert to the same qi kind add up in
                    // one slot.
                    sub[costTable[buttonW[i]][0]-79]+=B*A;
                }
            }
        }
        // Every qi kind must cover both the conversion cost and the crafting price before anything
        // is deducted, so a failed check leaves counters untouched.
        for(int i=0;i<counters.length;i++){
            if(counters[i]<sub[i]+add[i]){
                return false;
            }
        }
        // Only the conversion cost (sub) is deducted here; the crafting price in add is checked
        // but not taken in this method.
        for(int i=0;i<counters.length;i++){
            // The index is turned back into a qi id by adding 79, the reverse of the minus 79
            // above.
            addyuanqi((short)(i+79),-sub[i]);
        }
        return true;
    }

    public void drawqueshaocailiao(int x,int y){ // 绘制缺少的材料及折算气量
        int orignalX = x;
        canvas.drawString("缺少材料",x,y,20,0x0);
        x+=120;
        canvas.drawString("总共价格",x,y,20,0x0);
        y+=20;
        for(int i=0;i<buttonW.length;i+=2){
            if(buttonW[i]>=0){
                if(itemCounts[buttonW[i]]<buttonW[i+1]){
                    x=orignalX;
                    drawItemicon(buttonW[i],-1,x,y,true);
                    x+=40;
                    canvas.drawString(itemNames[buttonW[i]][0],x,y+30,36,0x0);
                    x+=20;
                    int roole = buttonW[i + 1] - itemCounts[buttonW[i]];
                    canvas.drawString("x" + roole, x+48, y + 30, 40, 0x0);
                    x += 10;
                    drawItemicon(costTable[buttonW[i]][0], -1, x+48, y, false);
                    x += 30;
                    canvas.drawString("x"+costTable[buttonW[i]][1]*roole,x+48,y+30,36,0x0);//折算气量
                    y+=35;
                }
            }
        }
        drawCommandStrs(120,220,33,0x442c28);
    }


    public void initgetweaponUi(byte weaponIndex){  // 初始化炼化界面
        craftState=0;
        isInitialized=false;
        // buttonX[0] is the equipment id used to index materialTable, sellPrices and itemCounts;
        // buttonX[1] is its level.
        buttonX = getzhuangbeidata((short)weaponIndex);
        // Two material pairs of (id, count), taken from columns 4 to 7 of the material row.
        buttonW= new short[4];
        for(int i=0;i<buttonW.length;i++){
            buttonW[i]=materialTable[buttonX[0]][i+4];
            if(i%2==1){
                // The count doubles per level. Example: base 3 at level 2 gives 3 x 4 = 12. The
                // result is cast to short, so a large base or level can wrap.
                buttonW[i]=(short)(buttonW[i]*Util.pow(2,buttonX[1]));  // 所需数量随等级翻倍
            }
        }
        for(int i=0;i<buttonW.length;i+=2){
            if(buttonW[i]>=0){
                // For equipment materials the owned count is rebuilt from the inventory lists, and
                // only entries whose second field is 0 are counted. The count is stored under the
                // crafted item's id, buttonX[0], not under the material id.
                switch(itemTypes[buttonW[i]]){
                    case 0:
                        itemCounts[buttonX[0]]=0;
                        for (int j = 0; j < weaponList.length; j++) {
                            if (weaponList[j][0] == buttonX[0] && weaponList[j][1] == 0) {
                                itemCounts[buttonX[0]]++;
                            }
                        }
                        break;
                    case 1:
                        itemCounts[buttonX[0]]=0;
                        for (int j = 0; j < armorList.length; j++) {
                            if (armorList[j][0] == buttonX[0] && armorList[j][1] == 0) {
                                itemCounts[buttonX[0]]++;
                            }
                        }
                        break;
                    case 2:
                        itemCounts[buttonX[0]]=0;
                        for (int j = 0; j < accessoryList.length; j++) {
                            if (accessoryList[j][0] == buttonX[0] && accessoryList[j][1] == 0) {
                                itemCounts[buttonX[0]]++;
                            }
                        }
                        break;
                }
            }
        }
        // One (qi id, amount) pair.
        priceTable=new int[2];
        for(int i=0;i<priceTable.length;i++){
            priceTable[i]=sellPrices[buttonX[0]][i];
            if(i%2==1){
                // The amount is always multiplied by 2^3 = 8 no matter the level. Example: base 15
                // gives 120.
                priceTable[i]=priceTable[i]*Util.pow(2,3);
            }
        }
    }

    public void getWeapon(){    // 炼化得到装备
        // Materials are consumed before the item is added, so the counts used for the deduction
        // are still the ones shown on screen.
        xiaohaocailiao();      // 消耗材料
        addWeapon(buttonX);
        checktongji_weapon(buttonX);
        initlianhuadonghua();           // 炼化动画
    }

    public void getweaponUiKeyProcess(){
        if(Control.IsKeyDown(327712)){
            switch (craftState){
                case 0:
                    if(commandOpen){
                        switch(commandId){
                            case 5://确定使用等价气量炼化装备？
                                // The qi check runs again on confirm and deducts the conversion
                                // cost itself; if it fails, the dialog stays open and a tip is
                                // shown.
                                if(checkqiliang()){
                                    closeCommand();
                                    getWeapon();
                                    // After crafting, the state moves to 1, the animation state.
                                    // Neither key handler here has a case for 1, so input is
                                    // ignored until something else moves the state on.
                                    isInitialized=true;
                                    craftState=1;
                                }else{
                                    settishi("气量不足。",1);
                                    tipState=0;
                                }
                                break;
                            case 9:   //确定炼化吗？
                                closeCommand();
                                getWeapon();
                                isInitialized=true;
                                craftState=1;
                                break;
                        }
                    }else{
                        // 0 means materials are enough, 1 means qi can make up the shortfall, and
                        // 2 means even qi is not enough.
                        int result =checkcailiao();
                        if(result==0){   // 材料充足
                            setCommandStrs(canvas.formatword("确定炼化吗？",220,1));
                            setCommand(9);
                        }else if(result==1) {   // 材料不足，可用等价气量补足
                            setCommandStrs(canvas.formatword("确定使用等价气量炼化装备？",220,1));
                            setCommand(5);
                        }else if(result==2){
                            settishi("气量不足。",1);
                            tipState=0;
                        }
                    }
                    break;
            }
        }else if((!Control.IsKeyDown(4100)&&!Control.IsKeyHold(4100,10)) &&
                (!Control.IsKeyDown(8448)&&!Control.IsKeyHold(8448,10)) &&
                Control.IsKeyDown(131072)) {
            switch (craftState) {
                case 0:
                    if(commandOpen){
                        switch(commandId){
                            case 5:
                                closeCommand();
                                break;
                            case 9:
                                closeCommand();
                                break;
                        }
                    }else {
                        canvas.changeGameState(3);
                    }
                    break;
                case 2:
                    canvas.changeGameState(3);
                    break;
            }
        }
    }

    public void drawgetweaponUi(){   // 绘制炼化界面
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,20);
        canvas.drawUiFrame(24,120,0,20);
        switch (craftState){
            case 0:
                int y=drawZhuangbeishuxing(buttonX,80,30);
                y+=10;
                drawZhuangbeicailiao(10,y);
                canvas.drawYes();
                canvas.drawNo();
                break;
            case 1:
                drawlianhuadonghua();    // 炼化动画
                break;
            case 2:
                drawZhuangbeishuxing(buttonX,80,30);
                canvas.drawNo();
                break;
        }
        drawCommand(0,0);
    }

    public void setZuhejiinfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append(combineNames[id][1]);
        scroll.setscroll(sb.toString(),10,236,10,264,220,42,-2,1,20);
    }

    public void zuhejiKeyProcess(){  // 组合技界面按键
        if(Control.IsKeyDown(327712)){
        }else if(Control.IsKeyDown(4100)||Control.IsKeyHold(4100,10)){
            // Each row holds two cells; moving up only happens when the cursor is below the first
            // row.
            if(combineCursor/2!=0){
                combineCursor-=2;
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(8448)||Control.IsKeyHold(8448,10)){
            // Moving down is refused if it would pass the last index, so an odd-length list never
            // points past its end.
            combineCursor=(byte)(combineCursor+2>combineSkills.length-1?combineCursor:combineCursor+2);
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(16400)||Control.IsKeyHold(16400,10)){
            if(combineCursor%2>0){
                combineCursor--;
            }else{
                // Moving left from the left column wraps to the right cell of the same row. Unlike
                // the summon screen, there is no range check, so on a short last row the cursor
                // can land past combineSkills.length - 1.
                combineCursor=(byte)((combineCursor/2)*2+2-1);
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(32832)||Control.IsKeyHold(32832,10)){
            if(combineCursor%2>0){
                combineCursor=(byte)((combineCursor/2)*2);
            }else{
                combineCursor++;
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(131072)){
            changeUi(14);
        }
    }

    public void drawzuheji(){   // 绘制组合技界面
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,20);
        canvas.drawNo();
        canvas.drawUiFrame(196,120,0,20);  //【组合技】
        for(byte i=0;i<combineSkills.length;i++){
            int roole= (i%2);
            roole = (roole * 100);
            int rund = (i / 2);
            rund=(rund*40);
            int x = 30 + roole;
            int y = 60 + rund;
            drawjinengicon(combineSkills[i][0], x, y, 0, 0);
            if(!canvas.roleManager.iszuhejiOpend(i)){
                canvas.drawUIModule(395, x, y, 0, 0);
            }
            canvas.drawString(combineNames[i][0],x+40,y+10,20,0xffffff);
        }
        // The key icon marks the combo selected in roleManager, not the cursor, in the same
        // two-column grid: 100 px column step, 40 px row step, offset by 28.
        drawjinegKey(4,30+(canvas.roleManager.selectedCombo%2)*100+28,60+(canvas.roleManager.selectedCombo/2)*40+28,40);
        int minRating=30+(combineCursor%2)*100;
        int jj=60+(combineCursor/2)*40;
        drawItemXuankuang(minRating,jj);
        //半透明底板
        canvas.drawARGBRect(0xaa442c28,0,218,240,65);
        String rei=new StringBuffer().append("$9").append(combineNames[combineCursor][0]).append("").toString();
        rei=new StringBuffer().append(rei).append("  需要$7").append(npcNames[canvas.roleManager.comboRoles[combineCursor][0]][0]).append("$9与$7").append(npcNames[canvas.roleManager.comboRoles[combineCursor][1]][0]).append("$9出战").toString();
        canvas.drawString(rei,10,222,20,canvas.colorPalette,0,-1,0xff000000);
        scroll.drawscroll(canvas.colorPalette);
        drawCommand(minRating+15,jj+30);
    }

    public void setZhaohuaninfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append(petNames[id][1]);
        scroll.setscroll(sb.toString(),10,236,10,264,220,42,-2,1,20);
    }

    public void zhaohuanshouKeyProcess(){
        byte temp=rewardIndex;
        if(Control.IsKeyDown(327712)){
            if(canvas.roleManager.iszhaohuanOpend(rewardIndex)){
                // Only a summon that has been learned can be selected; the return skips the info
                // refresh.
                canvas.roleManager.selectedSummon=rewardIndex;
            }else{
                settishi("召唤兽未学会。",0);
            }
            return;
        }else if(Control.IsKeyDown(4100)||Control.IsKeyHold(4100,10)){
            // Same two-column grid navigation as the combo screen.
            if(rewardIndex/2!=0){
                rewardIndex-=2;
            }
            setZhaohuaninfo(rewardIndex);
        }else if(Control.IsKeyDown(8448)||Control.IsKeyHold(8448,10)){
            rewardIndex=(byte)(rewardIndex+2>npcTable.length-1?rewardIndex:rewardIndex+2);
            setZhaohuaninfo(rewardIndex);
        }else if(Control.IsKeyDown(16400)||Control.IsKeyHold(16400,10)){
            if(rewardIndex%2>0){
                rewardIndex--;
            }else{
                rewardIndex=(byte)((rewardIndex/2)*2+2-1);
            }
            // A horizontal move that lands past the end of npcTable is undone by restoring the
            // earlier index.
            if(rewardIndex>npcTable.length-1){
                rewardIndex=temp;
            }
            setZhaohuaninfo(rewardIndex);
        }else if(Control.IsKeyDown(32832)||Control.IsKeyHold(32832,10)){
            if(rewardIndex%2>0){
                rewardIndex=(byte)((rewardIndex/2)*2);
            }else{
                rewardIndex++;
            }
            if(rewardIndex>npcTable.length-1){
                rewardIndex=temp;
            }
            setZhaohuaninfo(rewardIndex);
        }else if(Control.IsKeyDown(131072)){
            changeUi(14);
        }
    }

    public void drawzhaohuanshou(){
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,20);
        canvas.drawYes();
        canvas.drawNo();
        canvas.drawUiFrame(23,120,0,20);
        for(byte i=0;i<npcTable.length;i++){
            int temp=(i%2);
            temp=(temp*100);
            int jfw=(i/2);
            jfw=(jfw*40);
            int jjj=30+temp;
            int jet=60+jfw;
            drawjinengicon(npcTable[i][0],jjj,jet,0,0);
            if(!canvas.roleManager.iszhaohuanOpend(i)){
                canvas.drawUIModule(395, jjj, jet, 0, 0);
            }
            canvas.drawString(petNames[i][0], jjj + 40, jet + 10, 20, 0xffffff);
        }
        drawjinegKey(5, 30 + (canvas.roleManager.selectedSummon % 2) * 100 + 28, 60 + (canvas.roleManager.selectedSummon / 2) * 40 + 28, 40);
        drawItemXuankuang(30+(rewardIndex%2)*100,60+(rewardIndex/2)*40);
        //半透明底板
        canvas.drawARGBRect(0xaa442c28,0,218,240,65);
        String rei=petNames[rewardIndex][0];
        canvas.drawString(rei,10,222,20,0xffffff);
        scroll.drawscroll(canvas.colorPalette);
    }

    public void xiuweiUiKeyProcess(){
        if(Control.IsKeyDown(327712)){
            switch(dialogIndex){
                case 0:
                    changeUi(6);
                    break;
                case 1:
                    changeUi(7);
                    break;
                case 2:
                    changeUi(8);
                    break;
                case 3:
                    changeUi(15);
                    break;
            }
        }else if(Control.IsKeyDown(4100)||Control.IsKeyHold(4100,10)){
            // The cursor wraps at both ends over the itemIconIds.length entries.
            dialogIndex--;
            if (dialogIndex < 0) {
                dialogIndex = (byte)(itemIconIds.length-1);
            }
        }else if(Control.IsKeyDown(8448)||Control.IsKeyHold(8448,10)){
            dialogIndex++;
            if (dialogIndex > (itemIconIds.length - 1)) {
                dialogIndex = 0;
            }
        }else if(Control.IsKeyDown(131072)){
            changeUi(1);
        }
    }

    public void drawxiuweiUi(){ // 绘制修为菜单
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,20);
        canvas.drawYes();
        canvas.drawNo();
        // Drawn from last to first so the upper frames are painted over the lower ones.
        for(int i=itemIconIds.length-1;i>=0;i--){
            if(dialogIndex==i){
                canvas.drawUiFrame(4,120,30+i*35,20);
            }else{
                canvas.drawUiFrame(3,120,30+i*35,20);
            }
            canvas.drawUiFrame(itemIconIds[i],120,30+i*35,20);
        }
    }

    public boolean checkweapon(int weaponId){   // 检查是否拥有指定武器，没有则提示
        for(int i=0;i<weaponList.length;i++){
            if(weaponList[i][0]==weaponId){return true;}
        }
        // Only the first four roles are checked, and only slot [0][0] of their equipment, the worn
        // weapon.
        for(int i=0;i<4;i++){
            if(canvas.roleManager.roles[i].equipment[0][0]==weaponId){ // 角色身上装备的武器
                return true;
            }
        }
        settishi("需要拥有武器"+itemNames[weaponId][0]+"。",0);
        return false;
    }

    public void drawRole(byte roleId,int x,int y){
        canvas.drawUiFrame(184, x, y,20);
        canvas.roleManager.drawRole(roleId,0,x,y);
    }

    public void drawjinegKey(int i,int x,int y,int size){
        canvas.drawUIModule(fxIds[i], x, y, size, 0);
    }

    public boolean isMenuOpened(int id){
        // Both branches return true, so this reports every menu as opened, whatever the bit in
        // menuMask is.
        if((menuMask & (1<<id)) != 0){
            return true;
        }
        return true;
    }

    public void openMenu(byte menuId ,int ufou){    // 开启菜单，ufou为1时显示提示
        // menuMask is a byte, so only ids 0 to 7 fit. The message table has six entries, so with
        // ufou 1 the id must be below 6.
        menuMask |= 1 << menuId;
        String[] yy={"开启$7角色菜单$0功能，按$7右软键$0查看。",
                "开启$7短信商城$0功能，按$7左软键$0查看。",
                "开启$7神秘商店$0功能，按$7左软键$0查看。",
                "开启$7队伍$0功能，按$7右软键$0查看。",
                "开启$7修为$0功能，按$7右软键$0查看。",
                "开启$7地图$0功能，按$70键$0打开。",
        };
        switch (ufou){
            case 1:
                settishi(yy[menuId], 0);
                break;
        }
    }

    public void setRoleinfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append("$1");
        sb.append(npcNames[id][1]);
        scroll.setscroll(sb.toString(),25,222,25,250,188,55,-2,1,20);
    }

    public void roleInfoKeyProcess() {    // 角色信息界面按键
        if (!Control.IsKeyDown(327712)) {
            if (Control.IsKeyDown(16400) || Control.IsKeyHold(16400, 10)) {
                // itemCursor wraps over 0 to 4, which assumes drawStates has five entries.
                itemCursor--;
                if (itemCursor < 0) {
                    itemCursor = (byte) 4;
                }
                // A negative entry means an empty drop slot, so no item info is shown for it.
                if (drawStates[itemCursor] >= 0) {
                    showItemInfoById((short) drawStates[itemCursor]);
                }
            } else if (Control.IsKeyDown(32832) || Control.IsKeyHold(32832, 10)) {
                itemCursor++;
                if (itemCursor > 4) {
                    itemCursor = 0;
                }
                if (drawStates[itemCursor] >= 0) {
                    showItemInfoById((short) drawStates[itemCursor]);
                }
            } else if (Control.IsKeyDown(131072)) {
                // On return to state 12, the area text is put back into the scroll before the
                // state changes.
                switch (canvas.lastGameState) {
                    case 12:
                        setareainfo(canvas.mapManager.currentArea);
                        break;
                }
                canvas.changeGameState(canvas.lastGameState);
            }
        }
    }

    public void showRoleinfo(byte index ,short roleId, byte[] data){
        pageMax = index;
        drawX = roleId;
        // The array is kept as given, not copied; the cursor resets to the first drop.
        drawStates = data;
        itemCursor = 0;
        if (drawStates[itemCursor] >= 0) {
            showItemInfoById((short) drawStates[itemCursor]);
        }
    }

    public void drawRoleInfo(){  // 绘制角色信息及掉落
        canvas.drawUIbackground();
        canvas.drawNo();
        canvas.drawUiFrame(221, 120, 160, 20);
        canvas.drawUiFrame(43, 120, 160, 20);
        canvas.drawUiFrame(70, 120,100,20);
        drawRoleInfoHead(20,100);
        canvas.drawUiFrame(71, 120,200,20);
        canvas.drawjiantou(2,20, 155,10);
        canvas.drawjiantou(3,220, 155,6);
        canvas.drawcolorstring("掉落", 120, 122,17,0xffffff,0xd90000);
        for(int i=0;i<drawStates.length;i++){
            drawItemicon(drawStates[i],-1,25+i*40,140,false);
        }
        drawItemXuankuang(25+itemCursor*40,140);
        scroll.drawscroll();
    }

    public void drawRoleInfoHead(int x,int y){
        canvas.drawUiFrame(effectIds[canvas.roleManager.headIndex[pageMax]],x, y,20);
        canvas.drawUiFrame(17, 177,y-3,20);
        canvas.drawnum(3,drawX,200,y-30,3);
        drawname(pageMax,x+50,y-37);
    }

    public void setareainfo(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append("$1");
        sb.append(areaInfo[index][1]);
        scroll.setscroll(sb.toString(),25,70,25,242,188,74,-2,1,20);
    }


}
