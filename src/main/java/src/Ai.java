package src;

public class Ai implements GameData{
	private GameCanvas canvas;
	private Role target;
	private int roll;
	public Ai(GameCanvas canvas) {
		this.canvas = canvas;
	}
	public void initAi(Role role){
		// State 1 is the decision state; aiTimer times the current state.
		role.aiMode = 初始;
		role.aiTimer = 0;
	}
	public void rollRate(){
		roll = Util.getARandomInt(100);
	}
	public void playerAiprocess(Role role){
		if(canvas.screenSwitching ||canvas.roleManager.suspended ){
			return;
		}
		role.aiCounter++;
		if(role.aiStep<role.aiData[时间轴].length){
			// Clamps the tick at the current schedule entry's trigger value, so a role that was
			// busy when the tick passed still sees an exact match in state 1 later. aiData[时间轴]
			// holds pairs of (trigger tick, skill state).
			if(role.aiCounter>role.aiData[时间轴][role.aiStep]){
				role.aiCounter = role.aiData[时间轴][role.aiStep];
			}
		}
		if(role.spriteName ==凌若依){
			// The hero with spriteName 1 may override the state before the action check below.
			// This happens when the lead role (players[0]) or this role passes the 50 health
			// comparison and the skill is off cooldown. aiTimer is reset so the new state's
			// timer starts fresh.
			if(isSkillUnlocked(role, 攻击7) && canvas.roleManager.iscompareplayershengming(canvas.roleManager.players[0], 50)){
				//使用Shift技能
				role.aiMode = 攻击7;
				role.aiTimer = 0;
				//设置攻击目标
				role.setAttackRole(canvas.roleManager.players[0]);
			}else if(isSkillUnlocked(role, 攻击6) && canvas.roleManager.iscompareplayershengming(role, 50)){
				//使用Space技能
				role.aiMode = 攻击6;
				role.aiTimer = 0;
				//设置攻击目标
				 role.setAttackRole(role);
			}else if(isSkillUnlocked(role, 攻击7) && canvas.roleManager.iscompareplayershengming(role, 50)){
				//使用复仇回血技能
				role.aiMode = 攻击7;
				role.aiTimer = 0;
				//设置攻击目标
				role.setAttackRole(canvas.roleManager.players[0]);
			}
		}
		// Decisions are made only while idle (0) or moving (1); any other action is left to finish
		// first.
		if(role.actionState !=ACTS_STAND && role.actionState != ACTS_WALK){
			return;
		}
		target = canvas.roleManager.players[0];
		short[] stateParams = role.aiData[role.aiMode];
		switch(role.aiMode){
			case 初始:
				//保持
				if(Math.abs(role.posX-target.posX)<=300 && Math.abs(role.baseY-target.baseY)<=200){
					// Beyond the follow distance in aiData[14][0..1], the role switches to
					// pathfinding. If xunlu leaves moveMode 1, this tick ends without picking a
					// target.
					if(Math.abs(role.posX-target.posX)>role.aiData[跟随][0]||Math.abs(role.baseY-target.baseY)>role.aiData[跟随][1]){
				    	role.aiMode = 跟随;
				    	role.aiTimer = 0;
				    	role.xunlu(target.posX, target.baseY);
				    	if(role.moveMode==1){
				    		return;
				    	}
			    	}
					//设置攻击目标
					canvas.roleManager.setAttackRole(role);
					if(role.attackTarget!=null){
						//判断是否到施放主键
						if(role.aiStep<role.aiData[时间轴].length && role.aiCounter==role.aiData[时间轴][role.aiStep]){
							// The schedule has fired: take the paired skill state, then advance by
							// 2 to the next pair. Past the end, the schedule restarts from tick 0
							// and this tick ends without acting.
							role.aiMode = role.aiData[时间轴][role.aiStep+1];
							//判断技能是否AI可攻击
							if(!isSkillUnlocked(role, role.aiMode)){
								role.aiMode = 攻击1;
								if(role.spriteName==云霜 && isSkillUnlocked(role, 攻击2) && role.checkfali((byte)role.aiData[攻击2][1])){
									role.aiMode = 攻击2;
								}
							}
							role.aiStep += 2;
							if(role.aiStep>role.aiData[时间轴].length-1){
								role.aiStep = 0;
								role.aiCounter = 0;
								return;
							}
						}else{
							rollRate();
							//普通攻击
							if(roll<stateParams[0]){
								rollRate();
								// A second roll picks the skill from weights stateParams[4..10]. If no band
								// matches, aiMode stays 1 and the check below turns it into 2.
								if(roll<stateParams[4]){
									//轻斩
									role.aiMode = 攻击1;
								}else if(roll<stateParams[4]+stateParams[5]){
									//雷龙贯杀
									role.aiMode = 攻击2;
								}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]){
									//回旋突波
									role.aiMode = 攻击3;
								}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]){
									//剡痕掠炎
									role.aiMode = 攻击4;
								}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]){
									//龙裔左势
									role.aiMode = 攻击5;
								}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]+stateParams[9]){
									//剡裔龙箐
									role.aiMode = 攻击6;
								}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]+stateParams[9]+stateParams[10]){
									//裂山烈海
									role.aiMode = 攻击7;
								}
								// The player-side fallback to state 2 also needs enough mana, read
								// from aiData[state][1]. For enemies, canCastSkill compares mana
								// against aiData[state][6] instead.
								if(!isSkillUnlocked(role, role.aiMode) || !role.checkfali((byte)role.aiData[role.aiMode][1])){
									role.aiMode = 攻击1;
								}
								role.aiTimer = 0;
							//原地起跳	
							}else if(roll<stateParams[0]+stateParams[1]){
								role.aiMode = 静止;
								role.aiTimer = 0;
							//追击
							}else if(roll<stateParams[0]+stateParams[1]+stateParams[2]){
								rollRate();
								// stateParams[10] splits the chase into X-first (10) and Y-first (11). In
								// state 1 the same index is also the weight of the last skill
								// band.
								if(roll<stateParams[10]){
									role.aiMode = 横先靠近;
								}else{
									role.aiMode = 纵先靠近;
								}
								role.aiTimer = 0;
							//移动
							}else if(roll<stateParams[0]+stateParams[1]+stateParams[2]+stateParams[3]){
								rollRate();
								// stateParams[11] splits the patrol into horizontal (12) and vertical (13).
								// isMarked set here means the patrol starts moving away from
								// the target's side.
								if(roll<stateParams[11]){
									role.aiMode = 横先远离;
									//寻找玩家坐标所在
									if(role.posX<role.attackTarget.posX){
										//起点在左
										role.isMarked = true;
									}else{
										//起点在右
										role.isMarked = false;
									}
								}else{
									role.aiMode = 纵先远离;
									//寻找玩家坐标所在
									if(role.baseY<role.attackTarget.baseY){
										//起点在上
										role.isMarked = true;
									}else{
										//起点在下
										role.isMarked = false;
									}
								}
							}
						}
					}
				}else{
					canvas.roleManager.xiaoshi(role, target.posX, target.baseY, target.faceDirection);
					role.aiState = 2;
					 initAi(role);
				}
				break;
				//轻斩
			case 攻击1:
				//雷龙贯杀
			case 攻击2:
				//回旋突波
			case 攻击3:
				//剡痕掠炎
			case 攻击4:
				//龙裔左势
			case 攻击5:
				//剡裔龙箐
			case 攻击6:
				//裂山破海
			case 攻击7:
				combatTick(role, stateParams);
			break;
				//原地起跳
			case 静止:
				if(role.actionState !=ACTS_STAND){
					role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
				}
				if(role.aiTimer<stateParams[0]){
					role.aiTimer++;
				}else{
					 initAi(role);
				}
				break;
			//追击
			case 横先靠近:
				if(role.aiTimer<stateParams[0]){
					if(Math.abs(role.posX-role.attackTarget.posX)>stateParams[1]){
						moveHorizontal(role);
						faceTarget(role, role.attackTarget);
					}else if(Math.abs(role.baseY-role.attackTarget.baseY)>stateParams[2]){
						moveVertical(role);
					}else{
						role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
						initAi(role);
					}
					role.aiTimer++;
				}else{
					 initAi(role);
				}
				break;
			//追击
			case 纵先靠近:
				if(role.aiTimer<stateParams[0]){
					if(Math.abs(role.baseY-role.attackTarget.baseY)>stateParams[2]){
						moveVertical(role);
					}else if(Math.abs(role.posX-role.attackTarget.posX)>stateParams[1]){
						moveHorizontal(role);
						faceTarget(role, role.attackTarget);
					}else{
						role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
						initAi(role);
					}
					role.aiTimer++;
				}else{
					 initAi(role);
				}
				break;
			//移动
			case 横先远离:
				if(role.aiTimer<stateParams[0]){
					if(role.actionState !=ACTS_WALK){
						role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
					}
					if(role.isMarked){
						role.setMove((byte)-1, (byte)0);
						role.setFaceto((byte)-1);
						// The patrol turns onto the vertical axis only on exact equality with the
						// area edge at areas[0][0] (x) or x+width. A role that steps past the edge
						// without landing on it keeps going until aiTimer reaches stateParams[0].
						if(role.posX==canvas.mapManager.areas[0][0]){
							role.aiMode = 纵先远离;
							if(role.baseY<role.attackTarget.baseY){
								role.isMarked = false;
								role.setMove((byte)0, (byte)1);
							}else{
								role.setMove((byte)0, (byte)-1);
								role.isMarked = true;
							}
						}
					}else if(!role.isMarked){
						role.setMove((byte)1, (byte)0);
						role.setFaceto((byte)1);
						if(role.posX==(canvas.mapManager.areas[0][0]+canvas.mapManager.areas[0][2])){
							
							role.aiMode = 纵先远离;
							if(role.baseY<role.attackTarget.baseY){
								role.isMarked = false;
								role.setMove((byte)0, (byte)1);
							}else{
								role.setMove((byte)0, (byte)-1);
								role.isMarked = true;
							}
						}
					}
					role.aiTimer++;
				}else{
					 initAi(role);
				}
				break;
			case 纵先远离:
				if(role.aiTimer<stateParams[0]){
					if(role.actionState !=ACTS_WALK){
						role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
					}
					if(role.isMarked){
						role.setMove((byte)0, (byte)-1);
						// The vertical turn happens only on exact equality with areas[0][1] (top)
						// or top+height, then the patrol switches back to horizontal.
						if(role.baseY==canvas.mapManager.areas[0][1]){
							role.aiMode = 横先远离;
							if(role.posX<role.attackTarget.posX){
								role.isMarked = false;
								role.setMove((byte)1, (byte)0);
								role.setFaceto((byte)1);
							}else{
								role.isMarked = true;
								role.setMove((byte)-1, (byte)0);
								role.setFaceto((byte)-1);
							}
						}
					}else if(!role.isMarked){
						role.setMove((byte)0, (byte)1);
						if(role.baseY==(canvas.mapManager.areas[0][1]+canvas.mapManager.areas[0][3])){
							role.aiMode = 横先远离;
							if(role.posX<role.attackTarget.posX){
								role.isMarked = false;
								role.setMove((byte)1, (byte)0);
								role.setFaceto((byte)1);
							}else{
								role.isMarked = true;
								role.setMove((byte)-1, (byte)0);
								role.setFaceto((byte)-1);
							}
						}
					}
					role.aiTimer++;
				}else{
					 initAi(role);
				}
				break;
			case 跟随:
				if(Math.abs(role.posX-target.posX)<=300 && Math.abs(role.baseY-target.baseY)<=200){
					if(role.actionState == ACTS_WALK){
						// While already walking, the path is recomputed only when pathTick equals
						// 30 and the target has moved from the recorded path goal. Otherwise the
						// current path is kept.
						if(role.pathTick != 30 || (target.posX==role.targetX &&target.baseY==role.targetY)){
							
						}else{
							role.xunlu(target.posX, target.baseY);
						}
					}else{
						role.xunlu(target.posX, target.baseY);
					}
					// moveMode 0 means no path is in progress, so the role stops and returns to
					// state 1.
					if(role.moveMode == 0){
						role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
						 initAi(role);
						break;
					}
					// Once within aiData[14][2..3] of the target, the path is cleared and normal
					// behaviour resumes.
					if(Math.abs(role.posX-target.posX)<role.aiData[跟随][2] && Math.abs(role.baseY-target.baseY)<role.aiData[跟随][3]){
						role.clearPath();
						role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
						 initAi(role);
					}
				}else{
					canvas.roleManager.xiaoshi(role, target.posX, target.baseY, target.faceDirection);

					role.aiState = 2;
					 initAi(role);
				}
				break;
		}
	}
	public void enemyAiprocess(Role role){
		if(canvas.screenSwitching){
			return;
		}
		if(canvas.roleManager.suspended){
			if(role.actionState==ACTS_WALK){
			    role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
			}
			return;
		}
		// Same schedule clamping as for the player side. Enemies also accept action 11, the
		// return-home walk used by state 15.
		role.aiCounter++;
		if(role.aiStep<role.aiData[时间轴].length){
			if(role.aiCounter>role.aiData[时间轴][role.aiStep]){
				role.aiCounter = role.aiData[时间轴][role.aiStep];
			}
		}
		// Runs every unpaused tick, even while the role is busy with another action.
		role.addairuntime();
		if(role.actionState != ACTS_STAND && role.actionState!=ACTS_WALK && role.actionState!=ACTS_BACK){
			return;
		}
		target = canvas.roleManager.players[0];
		short[] stateParams = role.aiData[role.aiMode];
		switch(role.aiMode){
		case 初始:
			// A role that is too far from its spawn point gets state 14 for 10000 and switches to
			// state 15 to walk back.
			if(role.isfarflushpostion()){
		    	role.setrolestate(无敌, (short)10000, 0);
		    	role.aiMode = 回刷新点;
		    	role.aiTimer = 0;
		    	break;
		    }
			//设置攻击目标
			canvas.roleManager.setAttackRole(role);
			if(role.attackTarget!=null){
				//判断是否到施放主键
				if(role.aiStep<role.aiData[时间轴].length && role.aiCounter==role.aiData[时间轴][role.aiStep]){
					role.aiMode = role.aiData[时间轴][role.aiStep+1];
					if(!canCastSkill(role, role.aiMode)){
						role.aiMode = 攻击1;
					}
					role.aiStep += 2;
					if(role.aiStep>role.aiData[时间轴].length-1){
						role.aiStep = 0;
						role.aiCounter = 0;
						return;
					}
				}else{
					rollRate();
					//普通攻击
					if(roll<stateParams[0]){
						rollRate();
						if(roll<stateParams[4]){
							//轻斩
							role.aiMode = 攻击1;
						}else if(roll<stateParams[4]+stateParams[5]){
							//雷龙贯杀
							role.aiMode = 攻击2;
						}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]){
							//回旋突波
							role.aiMode = 攻击3;
						}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]){
							//剡痕掠炎
							role.aiMode = 攻击4;
						}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]){
							//龙裔左势
							role.aiMode = 攻击5;
						}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]+stateParams[9]){
							//剡裔龙箐
							role.aiMode = 攻击6;
						}else if(roll<stateParams[4]+stateParams[5]+stateParams[6]+stateParams[7]+stateParams[8]+stateParams[9]+stateParams[10]){
							//裂山烈海
							role.aiMode = 攻击7;
						}
						if(!canCastSkill(role, role.aiMode)){
							role.aiMode = 攻击1;
						}
						role.aiTimer = 0;
					//原地起跳	
					}else if(roll<stateParams[0]+stateParams[1]){
						role.aiMode = 静止;
						role.aiTimer = 0;
					//追击
					}else if(roll<stateParams[0]+stateParams[1]+stateParams[2]){
						rollRate();
						if(roll<stateParams[10]){
							role.aiMode = 横先靠近;
						}else{
							role.aiMode = 纵先靠近;
						}
						role.aiTimer = 0;
					//移动
					}else if(roll<stateParams[0]+stateParams[1]+stateParams[2]+stateParams[3]){
						rollRate();
						if(roll<stateParams[11]){
							role.aiMode = 横先远离;
							//寻找玩家坐标所在
							if(role.posX<role.attackTarget.posX){
								//起点在左
								role.isMarked = true;
							}else{
								//起点在右
								role.isMarked = false;
							}
						}else{
							role.aiMode = 纵先远离;
							//寻找玩家坐标所在
							if(role.baseY<role.attackTarget.baseY){
								//起点在上
								role.isMarked = true;
							}else{
								//起点在下
								role.isMarked = false;
							}
						}
					}
				}
			}else{
				// No attack target was found, so the role also goes home through state 15.
				role.setrolestate(无敌, (short)10000, 0);
				role.aiMode = 回刷新点;
				role.aiTimer = 0;
			}
			break;
			//轻斩
		case 攻击1:
			//雷龙贯杀
		case 攻击2:
			//回旋突波
		case 攻击3:
			//剡痕掠炎
		case 攻击4:
			//龙裔左势
		case 攻击5:
			//剡裔龙箐
		case 攻击6:
			//裂山破海
		case 攻击7:
			combatTick(role, stateParams);
		break;
			//原地起跳
		case 静止:
			if(role.actionState !=ACTS_STAND){
				role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
			}
			if(role.aiTimer<stateParams[0]){
				role.aiTimer++;
			}else{
				 initAi(role);
			}
			break;
		//追击
		case 横先靠近:
			if(role.aiTimer<stateParams[0]){
				if(Math.abs(role.posX-role.attackTarget.posX)>stateParams[1]){
					moveHorizontal(role);
					faceTarget(role, role.attackTarget);
				}else if(Math.abs(role.baseY-role.attackTarget.baseY)>stateParams[2]){
					moveVertical(role);
				}else{
					role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
					initAi(role);
				}
				role.aiTimer++;
			}else{
				 initAi(role);
			}
			break;
		//追击
		case 纵先靠近:
			if(role.aiTimer<stateParams[0]){
				if(Math.abs(role.baseY-role.attackTarget.baseY)>stateParams[2]){
					moveVertical(role);
				}else if(Math.abs(role.posX-role.attackTarget.posX)>stateParams[1]){
					moveHorizontal(role);
					faceTarget(role, role.attackTarget);
				}else{
					role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
					initAi(role);
				}
				role.aiTimer++;
			}else{
				 initAi(role);
			}
			break;
		//移动
		case 横先远离:
			if(role.aiTimer<stateParams[0]){
				if(role.actionState !=ACTS_WALK){
					role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
				}
				if(role.isMarked){
					role.setMove((byte)-1, (byte)0);
					role.setFaceto((byte)-1);
					if(role.posX==canvas.mapManager.areas[0][0]){
						role.aiMode = 纵先远离;
						if(role.baseY<role.attackTarget.baseY){
							role.isMarked = false;
							role.setMove((byte)0, (byte)1);
						}else{
							role.setMove((byte)0, (byte)-1);
							role.isMarked = true;
						}
					}
				}else if(!role.isMarked){
					role.setMove((byte)1, (byte)0);
					role.setFaceto((byte)1);
					if(role.posX==(canvas.mapManager.areas[0][0]+canvas.mapManager.areas[0][2])){
						
						role.aiMode = 纵先远离;
						if(role.baseY<role.attackTarget.baseY){
							role.isMarked = false;
							role.setMove((byte)0, (byte)1);
						}else{
							role.setMove((byte)0, (byte)-1);
							role.isMarked = true;
						}
					}
				}
				role.aiTimer++;
			}else{
				 initAi(role);
			}
			break;
		case 纵先远离:
			if(role.aiTimer<stateParams[0]){
				if(role.actionState !=ACTS_WALK){
					role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
				}
				if(role.isMarked){
					role.setMove((byte)0, (byte)-1);
					if(role.baseY==canvas.mapManager.areas[0][1]){
						role.aiMode = 横先远离;
						if(role.posX<role.attackTarget.posX){
							role.isMarked = false;
							role.setMove((byte)1, (byte)0);
							role.setFaceto((byte)1);
						}else{
							role.isMarked = true;
							role.setMove((byte)-1, (byte)0);
							role.setFaceto((byte)-1);
						}
					}
				}else if(!role.isMarked){
					role.setMove((byte)0, (byte)1);
					if(role.baseY==(canvas.mapManager.areas[0][1]+canvas.mapManager.areas[0][3])){
						role.aiMode = 横先远离;
						if(role.posX<role.attackTarget.posX){
							role.isMarked = false;
							role.setMove((byte)1, (byte)0);
							role.setFaceto((byte)1);
						}else{
							role.isMarked = true;
							role.setMove((byte)-1, (byte)0);
							role.setFaceto((byte)-1);
						}
					}
				}
				role.aiTimer++;
			}else{
				 initAi(role);
			}
			break;
		case 回刷新点:
			if(role.actionState !=ACTS_BACK){
				role.setAction(ACTS_BACK,(byte)0,(byte)0,1, 0);
			}
			// After arriving home, state 14 is cleared and the role is reset to idle state 1.
			if(role.isback()){
				role.clearstate(无敌);
				role.setAistate(0);
				initAi(role);
				role.setAction(ACTS_STAND, (byte)0, (byte)0, 0, 0);
			}
			break;
		}
	}
	

	
	/**
	 * Runs one tick of a skill state (2..8). It aborts if the target is inactive or dead, closes
	 * the vertical gap first, backs off when closer than stateParams[2], closes in when farther than stateParams[3],
	 * and only fires when the X distance lies in [stateParams[2], stateParams[3]]. After firing, or when stateParams[0] ticks
	 * run out, it drops back to state 1.
	 */
	private void combatTick(Role role, short[] stateParams) {
		if(role.attackTarget.active==false || role.attackTarget.isNoLife()){
			initAi(role);
			return;
		}
		if(role.aiTimer<stateParams[0]){
			role.aiTimer++;
        	// The vertical gap is corrected before any horizontal spacing; aiTimer has already
        	// been counted for this tick.
        	if(Math.abs(role.baseY-role.attackTarget.baseY)>stateParams[4]){
        		//上下移动
        		moveVertical(role);
        		faceTarget(role,role.attackTarget);
        		return;
        	}
        	// Closer than stateParams[2] in X, the role walks away. Near an area edge it walks inward
        	// instead, so it cannot be pinned against the boundary.
        	if(Math.abs(role.posX-role.attackTarget.posX)<stateParams[2]){
        		if(role.actionState !=ACTS_WALK){
        			role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
        		}
        		//角色在准备范围内，移动躲避
        		if(role.attackTarget.posX < canvas.mapManager.areas[0][0]+stateParams[2]){
					role.setMove((byte)1, (byte)0);
				}else if(role.attackTarget.posX>canvas.mapManager.areas[0][0]+canvas.mapManager.areas[0][2]-stateParams[2]){
					role.setMove((byte)-1, (byte)0);
				}else{
					if(role.posX<role.attackTarget.posX){
						role.setMove((byte)-1, (byte)0);
					}else if(role.posX>role.attackTarget.posX){
						role.setMove((byte)1, (byte)0);
					}else{
						role.setMove(role.faceDirection, (byte)0);
					}
				}
        		faceTarget(role,role.attackTarget);
        		return;
        	}
        	if(Math.abs(role.posX-role.attackTarget.posX)>stateParams[3]){
        		//靠近角色
        		moveHorizontal(role);
        		faceTarget(role,role.attackTarget);
        		return;
        	}
        	//面向玩家
			faceTarget(role,role.attackTarget);
        	short attackId = stateParams[1];
        	short cooldown = stateParams[5];
        	// roleType 0 and 2 use a normal attack with stateParams[1]. Type 1 starts action 7 and sets
        	// the cooldown for slot aiMode-2 to stateParams[5].
        	switch(role.roleType){
	        	case 玩家:
	        	case 友军:
	        		role.attack((byte)attackId);
					break;
	        	case 敌人:
					role.setAction(ACTS_ATTACK, (byte)0, (byte)0, attackId, 0);
					canvas.roleManager.setjinengCD(role, role.aiMode-2, cooldown);
					break;
			}
        	initAi(role);
		}else{
			 initAi(role);
		}
	}
	
	private static void moveVertical(Role role) {
		if(role.actionState !=ACTS_WALK){
			role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
		}
		if (role.baseY < role.attackTarget.baseY) {
			role.setMove((byte) 0, (byte) 1);
		} else if (role.baseY > role.attackTarget.baseY) {
			role.setMove((byte) 0, (byte) -1);
		} else {
			role.setMove((byte) 0, (byte) 0);
		}
	}

	private static void moveHorizontal(Role role) {
		if(role.actionState !=ACTS_WALK){
			role.setAction(ACTS_WALK,(byte)0,(byte)0,1, 0);
		}
		if (role.posX < role.attackTarget.posX) {
			role.setMove((byte) 1, (byte) 0);
		} else if (role.posX > role.attackTarget.posX) {
			role.setMove((byte) -1, (byte) 0);
		} else {
			role.setMove((byte) 0, (byte) 0);
		}
	}

	/**
	 * 面朝目标
	 * @param target
	 */
	private static void faceTarget(Role role, Role target){
		if(role.isSpecial){
			return;
		}
		// A zero X difference counts as facing left (-1).
		byte dir = (byte) (target.posX-role.posX > 0 ? 1 : -1);
		role.setFaceto(dir);
	}
	/**
	 * AI中判断技能是否是可释放
	 * @param skillIndex
	 * @return
	 */
    private static boolean canCastSkill(Role role,short skillIndex){
    	// Castable means skillIndex is an attack state (2 or more), not in state 6, the cooldown for
    	// slot skillIndex-2 has expired, and mana is at least aiData[skillIndex][6].
    	if (skillIndex >= 2 && !role.checkstate(封技) && role.attribute.skillCooldowns[skillIndex-2] <= 0 && role.attribute.currentMana[0]>=role.aiData[skillIndex][6]) {
    		return true;
		}else{
			return false;
		}
    }
    private static boolean isSkillUnlocked(Role role,short skillIndex){
    	// Only attack states (2 or more) have a skill. spriteName 4 and above (not a hero, as in
    	// Role's spriteName < 4 tests) skips the unlock check; cooldown and state 6 still apply.
    	if(skillIndex >= 2 && (role.spriteName>=4 ||role.attribute.isjinengopend(role.aiData[skillIndex][1])) 
    			&&role.attribute.skillCooldowns[skillIndex-2] <= 0 && !role.checkstate(封技)){
    		return true;
    	}
    	return false;
    }
    /**
     * 自动使用药品
     * @param role
     */
	public void itemAi(Role role) {
		// Each cooldown counts down once per call and stops at 0.
		role.hpPotionCooldown = --role.hpPotionCooldown <0 ? 0: role.hpPotionCooldown;
		role.mpPotionCooldown = --role.mpPotionCooldown <0 ? 0: role.mpPotionCooldown;
		role.noPotionTipCooldown = --role.noPotionTipCooldown <0 ? 0: role.noPotionTipCooldown;
		// The condition already requires itemCounts[仙桃] > 0, so the "没有回复药" tip in this branch is
		// never reached. The empty-stock tip comes from the next block.
		if(role.hpPotionCooldown == 0 && canvas.roleManager.iscompareplayershengming(role, canvas.settingLevels[2]) && canvas.gameLogic.itemCounts[仙桃]>0){
			if(canvas.gameLogic.itemCounts[仙桃]>0){
				canvas.gameLogic.useItem(role, 仙桃);
				role.hpPotionCooldown = 10;
			}else if(role.noPotionTipCooldown == 0 && canvas.gameLogic.itemCounts[仙桃]+canvas.gameLogic.itemCounts[金创药] ==0){
				role.setHeadString("没有回复药", 10);
				role.noPotionTipCooldown = 50;
			}
		}
		// When the stronger potion was just used, hpPotionCooldown is 10 here, so at most one health
		// item is used per call. Mana items work the same way.
		if(role.hpPotionCooldown == 0 && canvas.roleManager.iscompareplayershengming(role, canvas.settingLevels[1])){
			if(canvas.gameLogic.itemCounts[金创药]>0){
				canvas.gameLogic.useItem(role, 金创药);
				role.hpPotionCooldown = 10;
			}else if(role.noPotionTipCooldown == 0 && canvas.gameLogic.itemCounts[仙桃]+canvas.gameLogic.itemCounts[金创药] ==0){
				role.setHeadString("没有回复药", 10);
				role.noPotionTipCooldown = 50;
			}
		}
		if(role.mpPotionCooldown == 0 &&canvas.roleManager.iscompareplayerfali(role, canvas.settingLevels[4]) && canvas.gameLogic.itemCounts[元气丹]>0){
			canvas.gameLogic.useItem(role, 元气丹);
			role.mpPotionCooldown = 10;
		}
		if(role.mpPotionCooldown == 0 &&canvas.roleManager.iscompareplayerfali(role, canvas.settingLevels[3]) && canvas.gameLogic.itemCounts[回气丹]>0){
			canvas.gameLogic.useItem(role, 回气丹);
			role.mpPotionCooldown = 10;
		}
	}
}
