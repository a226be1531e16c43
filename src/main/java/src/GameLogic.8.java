package src;

public class GameLogic implements GameData {
  private GameCanvas canvas;
  Scroll scroll;
  private int[] num = { 0, 0, 0 };
  // item lists per equipment slot: weapons, clothing, accessories
  private short[][] weaponlist;
  private short[][] clothlist;
  private short[][] zhuangshilist;
  private byte[][] achievementreward;
  final byte[] fixedBytes;
  private byte gameState;
  byte stateFlag;
  String[][] itemNames;
  private short[][] CurrentRole_grade;
  short[][][] shortTables;
  private byte[] chengjiurewardindex;
  private String[][] achievementname;
  private byte chengjiucurrent_0;
  private byte chengjiu_0;
  private boolean chengjiutips_0;
  private byte chengjiutips_2;
  private byte chengjiutips_1;
  private byte chengjiutips_3;
  // 0: achievement list, 1: reward view
  private byte chengjiuState;
  private byte payState;
  byte currentRole;
  private String[] attrNames;
  private String[] equipTypeNames;
  private short[][] zhuangbeiwindowpos;
  byte activeRole;
  // 0: equipment slots, 1: item list of the selected slot
  private byte equipState;
  private byte[] zhuangbeihuixuan;
  private byte listCursor;
  private byte listOffset;
  private boolean shuxingselect;
  byte chupixuanze;
  private byte commandId;
  private byte[] chupindex;
  private byte[] playerList;

  public void chengjiuKeyProcess() {
    if (Control.IsKeyDown(327712)) {
      switch (chengjiuState) {
      case 0:
        // The reward view opens for every achievement except ones that are both reached and
        // already claimed.
        if ((ischengjiudacheng(chengjiucurrent_0 + chengjiu_0) && ischengjiujiangli(
            chengjiucurrent_0 + chengjiu_0)))
          break;
        chengjiurewardindex = achievementreward[(chengjiucurrent_0)
            + chengjiu_0];
        chengjiuState = 1;
        break;
      case 1:
        // Claiming needs the achievement reached and not yet claimed. checkbox must pass before
        // getreward, so the reward is never granted without free bag space.
        if (!ischengjiudacheng(chengjiucurrent_0
            + chengjiu_0)
            || ischengjiujiangli(chengjiucurrent_0
                + chengjiu_0))
          break;
        if (checkbox(chengjiurewardindex)) {

          getreward(chengjiurewardindex);
          // Marks the achievement as claimed after the items are given, so a second confirm is
          // refused by the check above.
          lingqujiangli(chengjiucurrent_0
              + chengjiu_0);
          settishi("奖励道具已经放入背包中。", 0);
          chengjiuState = 0;
        } else
          settishi("包位不足，无法领取奖励，请清理包位。", 0);
      }
    } else if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
      switch (chengjiuState) {
      case 0:
        if (chengjiucurrent_0 > 0)
          chengjiucurrent_0--;
        else {
          chengjiu_0--;
          if (chengjiu_0 < 0) {
            // Wrapping above the top jumps to the last page. The window starts at length - 8 with
            // the cursor on row 7, so the last achievement is selected. This needs at least 8
            // achievements.
            chengjiu_0 = (byte) (achievementname.length - 8);
            chengjiucurrent_0 = 7;
          }
        }
        showAchievementDetail(chengjiucurrent_0 + chengjiu_0);
        break;
      }
    } else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
      switch (chengjiuState) {
      case 0:
        if (chengjiucurrent_0 < 7)
          chengjiucurrent_0++;
        else {
          chengjiu_0++;
          // chengjiu_0 is the first visible row and chengjiucurrent_0 the row within the 8-row
          // window. The selected achievement is always chengjiu_0 + chengjiucurrent_0.
          if (chengjiu_0 > achievementname.length - 8) {
            chengjiu_0 = 0;
            chengjiucurrent_0 = 0;
          }
        }
        showAchievementDetail(chengjiucurrent_0 + chengjiu_0);
        break;
      }
    } else if (Control.IsKeyDown(131072)) {
      switch (chengjiuState) {
      case 0:
        gameState = 19;
        break;
      case 1:
        chengjiuState = 0;
      }
    }
  }

  public void drawChengjiu() {
    canvas.drawUIbackground();
    switch (chengjiuState) {
    case 0:
      if (!ischengjiudacheng(chengjiucurrent_0 + chengjiu_0)
          || !ischengjiujiangli(
              chengjiucurrent_0 + chengjiu_0))
        canvas.drawYes();

      canvas.drawNo();
      canvas.drawUiFrame(201, 120, 0, 20);
      canvas.drawUiFrame(43, 120, 160, 20);
      canvas.drawUiFrame(206, 120, 40 + (chengjiucurrent_0 << 4), 20);
      for (int i = 0; i < 8; i++) {
        canvas.drawcolorstring(achievementname[chengjiu_0 + i][0], 40,
            40 + (i << 4), 20, 16777215, 0);
        if (ischengjiudacheng(chengjiu_0 + i)) {
          canvas.drawcolorstring("已达成", 200, 40 + (i << 4), 24,
              16777215, 0);
          if (!ischengjiujiangli(chengjiu_0 + i))
            canvas.drawUIModule(386, 140, 40 + (i << 4), 24, 0);

        } else
          canvas.drawcolorstring("未达成", 200, 40 + (i << 4), 24, 16732240,
              0);
      }
      drawSegmentedBar(13, 30, chengjiucurrent_0 + chengjiu_0, achievementname.length,
          126, 69, 2824986);
      scroll.drawscroll();
      // blinking hint
      if ((canvas.frameCounter % 20) < 15) {

        canvas.drawcolorstring("成就达成可领取奖励", 120, 312, 33, 16777215, 0);
      }
      break;
    case 1:
      if (ischengjiudacheng(chengjiucurrent_0 + chengjiu_0)
          && !ischengjiujiangli(
              chengjiucurrent_0 + chengjiu_0))
        canvas.drawYes();

      canvas.drawNo();

      drawcurrentreward("成就奖励");
    }
  }

  public void showchengjiu() {
    if (chengjiutips_0) {
      canvas.drawUiAction(1, chengjiutips_1, 120, 100, 20);
      // The achievement name is drawn only during animation steps 4 to 8.
      if (chengjiutips_1 > 3 && chengjiutips_1 < 9) {

        canvas.drawcolorstring(achievementname[chengjiutips_2][0], 120, 100 - 6,
            17, 16777215, 0);
      }
      chengjiutips_3++;
      // Even slots of uiAnimations[1] give how many calls each step stays on screen.
      // chengjiutips_3 counts calls to this method and wraps back to 0 at each step change.
      if (chengjiutips_3 == canvas.uiAnimations[1][chengjiutips_1 << 1]) {
        chengjiutips_3 = 0;
        chengjiutips_1++;
        // The animation table holds two shorts per step, so the last step has been shown once
        // chengjiutips_1 * 2 equals its length. The tip then resets and hides itself.
        if ((chengjiutips_1 << 1) == canvas.uiAnimations[1].length) {
          chengjiutips_1 = 0;
          chengjiutips_0 = false;
        }

      }
    }
  }

  public void buyitem() {
    if (payState >= 0) {
      // The purchase screen opens only when menu 1 is open and the map id is below 86.
      if (isMenuOpened(1) && canvas.mapManager.mapId < 86) {
        switch (payState) {
        case 0:
          canvas.sms.changeSmsstate(3);
          canvas.sms.changeUi(2);
          break;
        }
      }
      // payState is cleared to -1 after each pass, whether or not the screen opened, so one
      // shortage triggers at most one attempt.
      payState = -1;
    }
  }

  public void shuxingKeyProcess() {
    if (Control.IsKeyDown(327712)) {
      if (shuxingselect) {
        switch (commandId) {
        case 6:
          // activateItemIds are item ids counted from 79, and num holds the player's count of each
          // such item. For example, item 80 reads num[1]. The num array has three entries, so only
          // ids 79 to 81 fit.
          if (num[canvas.roleManager.activateItemIds[playerList[currentRole]]
              - 79] < canvas.roleManager.activateCosts[playerList[currentRole]]) {
            settishi(
                itemNames[79 + canvas.roleManager.roleTable[canvas.roleManager.roleIds[playerList[currentRole]]][5]][0]
                    + "不足。",
                1);
            // Sets the pay flag so that buyitem can open the purchase screen for the missing item.
            payState = 0;
          } else {
            canvas.roleManager.openPlayer(playerList[currentRole]);
            addyuanqi((short) canvas.roleManager.activateItemIds[playerList[currentRole]],
                -canvas.roleManager.activateCosts[playerList[currentRole]]);
            checktongji((byte) 16, 1);
          }
          closeCommand();
          break;
        }
      } else {
        // Confirm opens the activation prompt only for roles that are not yet active. Confirm on
        // an active role does nothing.
        if (!canvas.roleManager.isPlayerOpened(playerList[currentRole])) {
          setCommandStrs(canvas.formatword("确定激活此人物吗？", 220, 1));
          setCommand(6);
          return;
        }
      }

    } else if (Control.IsKeyDown(16400) || Control.IsKeyHold(16400, 10)) {
      if (!shuxingselect) {
        currentRole--;
        if (currentRole < 0)
          currentRole = (byte) (playerList.length - 1);

        setRoleinfo(canvas.roleManager.roleIds[playerList[currentRole]]);
      }

    } else if (Control.IsKeyDown(32832) || Control.IsKeyHold(32832, 10)) {
      if (!shuxingselect) {
        currentRole++;
        if (currentRole > playerList.length - 1)
          currentRole = 0;

        setRoleinfo(canvas.roleManager.roleIds[playerList[currentRole]]);
      }

    } else if (Control.IsKeyDown(131072)) {
      if (shuxingselect) {
        switch (commandId) {
        case 6:
          closeCommand();
          break;
        }
      } else {
        changeUi(1);
      }
    }
  }

  public void drawshuxing() {
    canvas.drawUIbackground();

    canvas.drawUiFrame(2, 120, 307, 20);
    canvas.drawNo();

    canvas.drawUiFrame(18, 120, 0, 20);
    canvas.drawUiFrame(27, 120, 160, 20);

    drawRoleHead(canvas.roleManager.roles, playerList[currentRole], 92);
    canvas.drawjiantou(2, 15, 73, 10);
    canvas.drawjiantou(3, 225, 73, 6);

    if (canvas.roleManager.isPlayerOpened(playerList[currentRole])) {
      canvas.drawUiFrame(195, 120, 160, 20);
      // attrNames entries 0 and 1 are not listed here. Rows start at index 2 and are spaced 21
      // pixels apart, so index 2 sits at y = 111.
      for (int i = 2; i < attrNames.length; i++) {
        int y = 111 + (i - 2) * 21;
        canvas.drawcolorstring(attrNames[i], 38, y, 20, 16777215, 5913657);
        switch (i) {
        case 2:
          canvas.drawshuxingnum(2, canvas.roleManager.roles[playerList[currentRole]].currentPhysAttack[0],
              canvas.roleManager.roles[playerList[currentRole]].currentPhysAttack[1], 70, y + 5, 20);
          break;
        case 3:
          canvas.drawshuxingnum(2, canvas.roleManager.roles[playerList[currentRole]].currentMagicAttack[0],
              canvas.roleManager.roles[playerList[currentRole]].currentMagicAttack[1], 70, y + 5, 20);
          break;
        case 4:
          canvas.drawshuxingnum(2, canvas.roleManager.roles[playerList[currentRole]].currentCritRate[0],
              canvas.roleManager.roles[playerList[currentRole]].currentCritRate[1], 70, y + 5, 20);
          break;
        case 5:
          canvas.drawshuxingnum(2, canvas.roleManager.roles[playerList[currentRole]].currentPhysDefense[0],
              canvas.roleManager.roles[playerList[currentRole]].currentPhysDefense[1], 70, y + 5, 20);
          break;
        case 6:
          canvas.drawshuxingnum(2, canvas.roleManager.roles[playerList[currentRole]].currentMagicDefense[0],
              canvas.roleManager.roles[playerList[currentRole]].currentMagicDefense[1], 70, y + 5, 20);
          break;
        }
      }
      scroll.drawscroll();

    } else {
      canvas.drawYes();
      canvas.drawString("未激活。", 120, 111, 17, 0xff0000);
      canvas.drawString("激活此人物需要消耗以下物品", 120, 131, 17, 0);
      drawItemicon(canvas.roleManager.activateItemIds[playerList[currentRole]], -1, 80, 151, false);
      canvas.drawnum(6, canvas.roleManager.activateCosts[playerList[currentRole]], 108, 175, 36);
      drawyuanqi(250);
    }
    drawCommand(0, 0);
  }

  public void zhuangbeiKeyProcess() {

    // The list is chosen by the selected equipment slot, not by role. activeRole is used as the
    // slot index 0 to 2.
    short[][] item = null;

    switch (activeRole) {
    case 0:
      item = weaponlist;
      break;
    case 1:
      item = clothlist;
      break;
    case 2:
      item = zhuangshilist;
      break;
    }
    if (Control.IsKeyDown(327712)) {
      switch (equipState) {
      case 0:
        if (shuxingselect) {
          switch (commandId) {
          case 0:
            switch (chupindex[chupixuanze]) {
            case 2:
              closeCommand();
              break;
            case 3:
              closeCommand();
              // Refining (lianhua) is allowed while equipment level [1] is below 5. Level 5 is the
              // cap.
              if (canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole][1] < 5) {
                initlianhua(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole], -1, 1);
                changeUi(10);
              } else
                settishi("已炼化到最高等级，无法继续炼化！", 0);

              break;
            case 11:
              closeCommand();
              initzhuangbeilistindex(canvas.roleManager.roleIds[playerList[currentRole]], activeRole);
              // Shows details only when the cursor is on a real item. An empty list or the -1
              // unequip entry closes the info scroll.
              if (zhuangbeihuixuan.length != 0 && zhuangbeihuixuan[listCursor + listOffset] != -1)
                showItemInfo(item[zhuangbeihuixuan[listCursor + listOffset]]);

              else
                scroll.close();

              equipState = 1;
              break;
            }
          }

        } else {
          // An empty slot (item id -1) goes straight to the item list. Otherwise the command menu
          // opens first.
          if (canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole][0] == -1) {
            initzhuangbeilistindex(canvas.roleManager.roleIds[playerList[currentRole]], activeRole);
            if (zhuangbeihuixuan.length != 0 && zhuangbeihuixuan[listCursor + listOffset] != -1)
              showItemInfo(item[zhuangbeihuixuan[listCursor + listOffset]]);

            else
              scroll.close();

            equipState = 1;
            break;
          }
          setCommand(0, 9);
        }
        break;
      case 1:
        // This guards against the empty weapon list: a zero-length array with cursor and offset
        // both 0.
        if ((listCursor + listOffset) < zhuangbeihuixuan.length) {
          // -1 entry unequips the slot
          if (zhuangbeihuixuan[listCursor + listOffset] == -1) {
            canvas.roleManager.changeZhuangbei(playerList[currentRole], activeRole,
                getzhuangbeidata((short) -1));
            canvas.loadGameState(7, 2, 3);
            equipState = 0;
            break;
          }
          // CurrentRole_grade[itemId][20] is the required level. Equipping is refused below it.
          if (canvas.roleManager.roles[playerList[currentRole]].level < CurrentRole_grade[item[zhuangbeihuixuan[listCursor + listOffset]][0]][20]) {
            settishi("角色未达到装备使用等级！", 0);
            break;
          }
          canvas.roleManager.changeZhuangbei(playerList[currentRole], activeRole,
              item[zhuangbeihuixuan[listCursor + listOffset]]);
          // The chosen item is removed from the list after it is put on. The list is rebuilt the
          // next time it is opened.
          reduceZhuangBei(activeRole, zhuangbeihuixuan[listCursor + listOffset]);
          canvas.loadGameState(7, 2, 3);
          equipState = 0;
        }
        break;
      }
    } else if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
      switch (equipState) {
      case 0:
        if (shuxingselect) {
          switch (commandId) {
          case 0:
            chupixuanze--;
            if (chupixuanze < 0)
              chupixuanze = (byte) (chupindex.length - 1);

          }

        } else {
          activeRole--;
          if (activeRole < 0)
            activeRole = (byte) (zhuangbeiwindowpos.length - 1);

          showItemInfo(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole]);
        }
        break;
      case 1:
        zhuangbeilistKeyProcess();
        if (zhuangbeihuixuan.length != 0 && zhuangbeihuixuan[listCursor + listOffset] != -1)
          showItemInfo(item[zhuangbeihuixuan[listCursor + listOffset]]);

        else
          scroll.close();

        break;
      }
    } else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
      switch (equipState) {
      case 0:
        if (shuxingselect) {
          switch (commandId) {
          case 0:
            chupixuanze++;
            if (chupixuanze > chupindex.length - 1)
              chupixuanze = 0;

          }

        } else {
          activeRole++;
          if (activeRole > zhuangbeiwindowpos.length - 1)
            activeRole = 0;

          showItemInfo(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole]);
        }
        break;
      case 1:
        zhuangbeilistKeyProcess();
        if (zhuangbeihuixuan.length != 0 && zhuangbeihuixuan[listCursor + listOffset] != -1)
          showItemInfo(item[zhuangbeihuixuan[listCursor + listOffset]]);

        else
          scroll.close();

        break;
      }
    } else if (Control.IsKeyDown(16400) || Control.IsKeyHold(16400, 10)) {
      switch (equipState) {
      case 0:
        if (!shuxingselect) {
          currentRole--;
          if (currentRole < 0)
            currentRole = (byte) (playerList.length - 1);

          showItemInfo(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole]);
        }

        break;
      }
    } else if (Control.IsKeyDown(32832) || Control.IsKeyHold(32832, 10)) {
      switch (equipState) {
      case 0:
        if (!shuxingselect) {
          currentRole++;
          if (currentRole > playerList.length - 1)
            currentRole = 0;

          showItemInfo(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole]);
        }

        break;
      }
    } else if (Control.IsKeyDown(131072)) {
      switch (equipState) {
      case 0:
        if (shuxingselect) {
          switch (commandId) {
          case 0:
            closeCommand();
          }

        } else {
          changeUi(1);
        }
        break;
      case 1:
        equipState = 0;
        showItemInfo(canvas.roleManager.roles[playerList[currentRole]].equipment[activeRole]);
        break;
      }
    }
  }

  public void drawZhuangbei() {
    canvas.drawUIbackground();

    canvas.drawUiFrame(2, 120, 307, 20);
    canvas.drawUiFrame(19, 120, 0, 20);
    canvas.drawYes();
    canvas.drawNo();
    switch (equipState) {
    case 0:
      canvas.drawUiFrame(28, 120, 140, 20);
      canvas.drawUiFrame(43, 120, 160, 20);
      drawRoleHead(canvas.roleManager.roles, playerList[currentRole], 92);
      canvas.drawjiantou(2, 15, 73, 10);
      canvas.drawjiantou(3, 225, 73, 6);
      drawRole(playerList[currentRole], 120, 170);
      for (int i = 0; i < zhuangbeiwindowpos.length; i++) {
        drawItemicon(canvas.roleManager.roles[playerList[currentRole]].equipment[i][0],
            canvas.roleManager.roles[playerList[currentRole]].equipment[i][1],
            zhuangbeiwindowpos[i][0],
            zhuangbeiwindowpos[i][1], false);
        canvas.drawString(equipTypeNames[i],
            zhuangbeiwindowpos[i][0] + 15,
            zhuangbeiwindowpos[i][1] + 31,
            17, 307888);
      }
      drawItemXuankuang(zhuangbeiwindowpos[activeRole][0],
          zhuangbeiwindowpos[activeRole][1] + 1);
      scroll.drawscroll();

      drawCommand(zhuangbeiwindowpos[activeRole][0],
          zhuangbeiwindowpos[activeRole][1]);
      break;
    case 1:
      drawzhuangbeilist();
      break;
    }
  }

  /**
   * Builds zhuangbeihuixuan, the indices into the slot's item list that this role can use. Entries
   * with a negative item id are skipped. Each role index owns a fixed id range: weapons 0-7, 8-13,
   * 14-18 and 19-22, clothing 23-27 up to 38-42. Accessories fit every role. The first pass counts
   * matches so the second pass can fill an array of exact size.
   */
  public void initzhuangbeilistindex(byte index, byte kind) {
    zhuangbeihuixuan = null;
    short[][] list = null;
    switch (kind) {
    case 0:
      list = weaponlist;
      break;
    case 1:
      list = clothlist;
      break;
    case 2:
      list = zhuangshilist;
      break;
    }
    int count = 0;
    for (int i = 0; i < list.length; i++) {
      if (list[i][0] < 0)
        continue;
      switch (kind) {
      case 0:
        switch (index) {
        case 0:
          if (list[i][0] >= 0 && list[i][0] <= 7)
            count++;
          break;
        case 1:
          if (list[i][0] >= 8 && list[i][0] <= 13)
            count++;
          break;
        case 2:
          if (list[i][0] >= 14 && list[i][0] <= 18)
            count++;
          break;
        case 3:
          if (list[i][0] >= 19 && list[i][0] <= 22)
            count++;
          break;
        }
        break;
      case 1:
        switch (index) {
        case 0:
          if (list[i][0] >= 23 && list[i][0] <= 27)
            count++;
          break;
        case 1:
          if (list[i][0] >= 28 && list[i][0] <= 32)
            count++;
          break;
        case 2:
          if (list[i][0] >= 33 && list[i][0] <= 37)
            count++;
          break;
        case 3:
          if (list[i][0] >= 38 && list[i][0] <= 42)
            count++;
          break;
        }
        break;
      case 2:
        count++;
        break;
      }
    }
    int index2 = 0;
    // clothing and accessory lists start with an "unequip" entry (-1)
    switch (kind) {
    case 0:
      zhuangbeihuixuan = new byte[count];
      break;
    case 1:
      // Clothing and accessory lists get one extra leading -1 entry, the unequip choice. The
      // weapon list has none, so a weapon list can be empty.
      zhuangbeihuixuan = new byte[count + 1];
      zhuangbeihuixuan[index2++] = -1;
      break;
    case 2:
      zhuangbeihuixuan = new byte[count + 1];
      zhuangbeihuixuan[index2++] = -1;
      break;
    }
    for (int i = 0; i < list.length; i++) {
      if (list[i][0] < 0)
        continue;
      switch (kind) {
      case 0:
        if (getwuqiusername(list[i]) != index)
          continue;
        break;
      case 1:
        if (getfangjuusername(list[i]) != index)
          continue;
        break;
      case 2:
        break;
      default:
        continue;
      }

      // List positions are stored as bytes, so only lists with at most 127 entries give correct
      // indices.
      zhuangbeihuixuan[index2++] = (byte) i;
    }
    listOffset = 0;
    listCursor = 0;
  }

  /**
   * Maps a weapon id to the role index that may use it, or -1 when the id is outside 0-22.
   */
  public byte getwuqiusername(short[] weapon) {
    int index = -1;
    if (weapon[0] >= 0 && weapon[0] <= 7) {
      index = 0;
    } else if (weapon[0] >= 8 && weapon[0] <= 13) {
      index = 1;
    } else if (weapon[0] >= 14 && weapon[0] <= 18) {
      index = 2;
    } else if (weapon[0] >= 19 && weapon[0] <= 22) {
      index = 3;
    }
    return (byte) index;
  }

  /**
   * Maps a clothing id to the role index, or -1 when the id is outside 23-42.
   */
  public byte getfangjuusername(short[] armor) {
    int index = -1;
    if (armor[0] >= 23 && armor[0] <= 27) {
      index = 0;
    } else if (armor[0] >= 28 && armor[0] <= 32) {
      index = 1;
    } else if (armor[0] >= 33 && armor[0] <= 37) {
      index = 2;
    } else if (armor[0] >= 38 && armor[0] <= 42) {
      index = 3;
    }
    return (byte) index;
  }

  public void zhuangbeilistKeyProcess() {
    if (zhuangbeihuixuan.length <= 0)
      return;
    // At most 4 rows are visible. number is the window height, smaller when the list is shorter.
    int number = zhuangbeihuixuan.length < 4 ? zhuangbeihuixuan.length : 4;
    if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
      if (listCursor > 0) {
        listCursor--;
      } else {
        listOffset--;
        if (listOffset < 0) {
          // Wrapping above the top shows the last window with the cursor on its bottom row. For
          // example, length 6 gives offset 2 and cursor 3, which is entry 5.
          listOffset = (byte) (zhuangbeihuixuan.length - number);
          listCursor = (byte) (number - 1);
        }
      }
    } else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
      if (listCursor < number - 1) {
        listCursor++;
      } else {
        listOffset++;
        if (listOffset > zhuangbeihuixuan.length - number) {
          listOffset = 0;
          listCursor = 0;
        }
      }
    }
  }

  public void drawzhuangbeilist() {
    short[][] list = null;
    switch (activeRole) {
    case 0:
      list = weaponlist;
      break;
    case 1:
      list = clothlist;
      break;
    case 2:
      list = zhuangshilist;
      break;
    }
    for (int i = 0; i < 4; i++) {
      if (listOffset + i < zhuangbeihuixuan.length) {
        int y = 40 + i * 35;
        if (zhuangbeihuixuan[listOffset + i] == -1) {
          canvas.drawUiFrame(41, 50, y, 20);
          canvas.drawcolorstring("卸下装备", 120, y + 30, 33, 16777215, 16711680);
        } else {
          drawItemicon(list[zhuangbeihuixuan[listOffset + i]][0],
              list[zhuangbeihuixuan[listOffset + i]][1], 50, y, true);
          // The name colour comes from qualityColors[1] at the item's level + 2.
          canvas.drawcolorstring(getzhuangbeiname(list[zhuangbeihuixuan[listOffset + i]]),
              120, y + 30, 33,
              canvas.qualityColors[1][list[zhuangbeihuixuan[listOffset + i]][1] + 2], 16777215);
        }
      }
    }
    if (listCursor + listOffset < zhuangbeihuixuan.length) {
      drawItemXuankuang(50, 40 + listCursor * 35);

    }
    drawSegmentedBar(25, 60, listOffset + listCursor, zhuangbeihuixuan.length, 66, 45, 2824986);
    canvas.drawUiFrame(43, 120, 160, 20);
    scroll.drawscroll();
  }

  public String getzhuangbeiname(short[] item) {
    String name = itemNames[item[0]][0];
    // Items with a positive level get a "+N " prefix. Level 0 keeps the plain name.
    if (item[1] > 0)
      name = "+" + item[1] + " " + name;

    return name;
  }

  public void drawItemXuankuang(int xpos, int ypos) {
    // animated selection frame, advanced by the frame counter
    canvas.drawUiFrame(canvas.uiAnimations[0][((canvas.frameCounter % (canvas.uiAnimations[0].length >> 1)) << 1) + 1],
        xpos, ypos, 20);
  }
}
