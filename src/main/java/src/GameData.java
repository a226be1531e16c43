/*
 * Gathers the game's shared constants in one interface, so any class that implements it can use
 * the names without a prefix. It holds key bit masks and the key groups built from them, screen
 * size and drawing anchors, game-state and action codes, sprite transforms, and id numbers for
 * characters, items, skills, buffs, statistics and music tracks.
 */
package src;

public interface GameData {
	public final static int FONTW_CHT = 12, FONTH_CHT = 14;
	/**
	 * With every bit set, ANDing it with any nonzero key mask gives a nonzero result.
	 */
	public final static int GAME_KEY_ANY = -1;	
	/**
	 * Each key gets its own bit, from 0 to 19, so a whole keyboard state fits in one int and
	 * several held keys can be told apart.
	 */
	public final static int GAME_KEY_0 = 1 << 0;	
	public final static int GAME_KEY_1 = 1 << 1;	
	public final static int GAME_KEY_2 = 1 << 2;	
	public final static int GAME_KEY_3 = 1 << 3;	
	public final static int GAME_KEY_4 = 1 << 4;	
	public final static int GAME_KEY_5 = 1 << 5;	
	public final static int GAME_KEY_6 = 1 << 6;	
	public final static int GAME_KEY_7 = 1 << 7;	
	public final static int GAME_KEY_8 = 1 << 8;	
	public final static int GAME_KEY_9 = 1 << 9;	
	public final static int GAME_KEY_POUND = 1 << 10;
	/**
	 * Same bit as GAME_KEY_POUND, so the two names are interchangeable.
	 */
	public final static int GAME_KEY_SHARP = 1 << 10;
	public final static int GAME_KEY_STAR = 1 << 11;
	public final static int GAME_KEY_UP = 1 << 12; 
	public final static int GAME_KEY_DOWN = 1 << 13; 
	public final static int GAME_KEY_LEFT = 1 << 14; 
	public final static int GAME_KEY_RIGHT = 1 << 15; 
	public final static int GAME_KEY_A = 1 << 16; 
	public final static int GAME_KEY_B = 1 << 17; 
	public final static int GAME_KEY_C = 1 << 18; 
	public final static int GAME_KEY_SEND = 1 << 19; 
	
	/**
	 * The pause keys reuse the bits of KeyOK and KeyCancel, so A and B serve both roles.
	 */
	public final static int KeyPause1 = GAME_KEY_A;
	public final static int KeyPause2 = GAME_KEY_B;
	
	public final static int KeyOK = GAME_KEY_A;
	public final static int KeyCancel = GAME_KEY_B;
	
	/**
	 * Each action accepts either a keypad digit or a direction key: KeyLeft = (1 << 4) | (1 << 14)
	 * = 16 + 16384 = 16400, so a mask test against it passes for either key.
	 */
	public final static int KeyLeft = GAME_KEY_4 | GAME_KEY_LEFT;
	public final static int KeyRight = GAME_KEY_6 | GAME_KEY_RIGHT;
	public final static int KeyUp = GAME_KEY_2 | GAME_KEY_UP;
	public final static int KeyDown = GAME_KEY_8 | GAME_KEY_DOWN;
	public final static int KeyFire = GAME_KEY_5 | GAME_KEY_C;
	
	public final static short WIDTH = 240, HEIGHT = 320;
	public final static short PANELHEIGHT = 30;
	
	/**
	 * These equal sums of the MIDP Graphics anchor flags (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8,
	 * TOP 16, BOTTOM 32): LT = 4 + 16 = 20, RB = 8 + 32 = 40, HV = 1 + 2 = 3.
	 */
	public final static int LT = 20,LB = 36,LV = 6,RT = 24, RB = 40, RV = 10,
							HV = 3, HT = 17,HB = 33;
	
	/**
	 * Each state has its own code from 0 to 18, so one byte can hold which screen is active.
	 */
	public final static byte GAMESTATE_LOGO = 0, GAMESTATE_MENU = 1, GAMESTATE_VILLAGE = 2,
	GAMESTATE_FIGHT = 3 , GAMESTATE_PAUSE = 4, GAMESTATE_LOADING = 5, GAMESTATE_TALK = 6, 
	GAMESTATE_UI = 7,GAMESTATE_MINIMAP = 8,GAMESTATE_MUSIC = 9, GAMESTATE_CALL = 10, 
	GAMESTATE_ASIDE = 11, GAMESTATE_WHOLEMAP = 12, GAMESTATE_MINIGAME0 = 13, GAMESTATE_MINIGAME1 = 14,
	GAMESTATE_MINIGAME2 = 15,GAMESTATE_BOSSDEATH = 16, GAMESTATE_SMS=17,
	GAMESTATE_QQ = 18;
	
	/**
	 * Directions are signs along one axis: LEFT and UP are both -1, RIGHT and DOWN both 1, so
	 * multiplying by a speed gives a signed step and NOMOVE gives zero.
	 */
	public final static byte DIR_NOMOVE = 0, DIR_LEFT = -1, DIR_RIGHT = 1, 
	DIR_UP = -1, DIR_DOWN = 1;
	
	/**
	 * Values 0 to 7 match the MIDP Sprite transform constants in the same order, so they can be
	 * passed wherever Sprite or Graphics.drawRegion expects a transform.
	 */
	public final static byte TRANS_NONE             = 0,
							TRANS_MIRROR_ROT180     = 1,    // vertical
							TRANS_MIRROR            = 2,    // horizontal
							TRANS_ROT180            = 3,    
							TRANS_MIRROR_ROT270     = 4,    
							TRANS_ROT90             = 5,    // clockwise
							TRANS_ROT270            = 6,    // counter-clockwise
							TRANS_MIRROR_ROT90      = 7;     
							
	public final static byte COLLIDETYPE_ATTACK = 0, COLLIDETYPE_BEATTACK = 1;							
							
	public final static byte ALIVESTATE_LIVE=1, ALIVESTATE_DEAD=0;

	/**
	 * 状态机模块 Action parameter:
	 * ACTS_STAND //站立 ACTS_WALK //行走 ACTS_BEHURT //被攻击 ACTS_BEHURTFLY
	 * //飞起被攻击 ACTS_BEHURTDOWN //倒地被攻击 ACTS_DEATH //死亡 ACTS_ATTACK
	 * //攻击
	 */
	public final static byte ACTS_STAND = 0, ACTS_WALK = 1, ACTS_BEHURT = 2, ACTS_BEHURTFLY = 3,
	ACTS_BEHURTDOWN = 4, ACTS_DEATH = 5, ACTS_DROP = 6, ACTS_ATTACK = 7, ACTS_OUT = 9,
	ACTS_IN = 10, ACTS_BACK = 11;
	
	public final static byte 	ATTACKTYPE_HITBACK = 0,
								ATTACKTYPE_FLY = 1,
								ATTACKTYPE_LONGFLY = 2,
								ATTACKTYPE_NEARFLY = 3,
								ATTACKTYPE_HIGHFLY = 4,
								ATTACKTYPE_LOWFLY = 5,
								ATTACKTYPE_DOWN = 6,
								ATTACKTYPE_HITUP = 7,                     
								ATTACKTYPE_FLYUP = 8,            
								ATTACKTYPE_FLYBACK = 9,            
								ATTACKTYPE_HITLONGBACK = 10, 
								ATTACKTYPE_BIGLONGFLY =11;
	
	public final static byte EFFTYPE_EFFECT = 0,EFFTYPE_FLYOBJ=1,EFFTYPE_SHAKE=2,
	EFFTYPE_SCREEN=3, EFFTYPE_CALL0=4, EFFTYPE_CALL1=5, EFFTYPE_DUN = 6;
	
	public final static byte  玩家=0, 敌人=1, 友军=2, 特效=3, 道具=4,箱子=5,出口 = 6;
	
	/**
	 * Ids run without gaps from 0 to 35.
	 */
	public final static byte 天啸= 0, 凌若依=1, 云霜=2,霸王=3,弑神=4,魔姬=5, 灭世=6,
							太上天君=7,修仙士=8, 仙女=9, 骷髅兵=10, 恶灵战士=11,
							恶灵法师=12, 石头=13, 符咒=14,旗子=15, 仙界近卫=16,常青=17,
							狰=18,蝙蝠=19,饕餮=20,朱厌=21,凤凰=22,仙剑=23,魔刀=24,
							将军=25,美女=26,老农=27, 道士=28, 魔物=29, 存档点=30,
							诛仙剑=31, 灭神剑=32,公共特效=33,掉落道具=34,状态特效=35;		
							
	/**
	 * Item ids run from 0 to 85, inside byte's limit of 127; ids past 127 would need a wider type.
	 */
	public final static byte 修真长剑=0,天罡=1,寒冰=2,轩辕=3,火麟=4,七星=5,灭神=6,
								诛仙=7,镇妖鞭=8,九天鞭=9,寒星鞭=10,伏魔鞭=11,
								炎龙鞭=12,绝神鞭=13,冰凝珠=14,泣血珠=15,炎狱珠=16,
								通天珠=17,混元珠=18,魔掌=19,灭魂掌=20,魔帝掌=21,
								蚩尤掌=22,道袍=23,寒极甲=24,帝圣衣=25,炎龙战袍=26,
								天尊斗气=27,红弗=28,冰火绫=29,禁魔衫=30,妖狐炎裳=31,
								女娲之护=32,冰凝裙=33,白玉裙=34,重生仙羽=35,紫霞仙衣=36,
								混元天裙=37,魔铠=38,灭魂铠=39,魔龙铠=40,灭神重铠=41,
								蚩尤战魂=42,朱雀羽=43,玉如意=44,巨灵珠=45,战神手甲=46,
								封魔佛珠=47,番天印=48,妖星眼=49,炎兽齿=50,魔尊鼎=51,女娲印=52,
								金创药=53,仙桃=54,回气丹=55,元气丹=56,乾坤丹=57,仙露=58,
								生命之源=59,物攻之源=60,法攻之源=61,物防之源=62,法防之源=63,
								玄铁=64,九天寒铁=65,恒金土=66,魔龙骨=67,天极石=68,女娲碎石=69,
								红炎之泪=70,巨猿之角=71,混沌之牙=72,美丽仙石=73,女孩肚兜=74,
								极上草药=75,魔兵头盔=76,先知之眼=77,魔刃碎片=78,灵气=79,仙气=80,
								魔气=81,召唤兽朱厌=82,召唤兽饕餮=83,召唤兽凤凰=84,宝箱=85			
								;						
								
	/**
	 * Item-type codes run 0 to 6 here and continue with 7 and 8 on the next line.
	 */
	public final static byte 道具类型_武器 = 0 , 道具类型_防具 = 1, 道具类型_饰品 = 2, 道具类型_回复道具 = 3, 道具类型_素材道具 = 4, 道具类型_任务道具 = 5, 道具类型_元气 = 6;
	public final static byte 道具类型_宝箱=7,道具类型_召唤兽=8;
	/**
	 * 出屏消失 and 作用者位置 both equal 0, so a stored 0 reads as either name depending on which field
	 * holds it.
	 */
	public final static byte 出屏消失 = 0 , 作用者位置 = 0, 范围随机位置 = 1, 跟随作用者 = 2,
							 相对屏幕 = 3, 作用者头顶 = 4 ;
	      
	public final static byte 作用者_自己 = 0, 作用者_敌人 = 1, 作用者_所有同伴 = 2, 作用者_所有敌人 = 3;                                                        
	public final static short LEFERECTW = 35,LEFERECTH = 5;
	public final static short BOSSLIFEW = 160, BOSSLEFEH = 13, TOUXIANGW = 55,TOUXIANGH = 32;//头像框
	
	public final static byte 时间轴=0,初始=1,攻击1=2,攻击2=3,攻击3=4,攻击4=5,攻击5=6,攻击6=7,
								攻击7=8, 静止=9 , 横先靠近 = 10 , 纵先靠近 = 11 , 横先远离 = 12 ,
								纵先远离 = 13, 跟随 = 14, 回刷新点 = 15;
	
	/**
	 * Collision sides are bit flags, so they combine: a hit on the top and left gives 1 | 4 = 5.
	 */
	public final static byte COLLIDE_UP = 1 << 0, COLLIDE_DOWN = 1 << 1, COLLIDE_LEFT = 1 << 2, 
								COLLIDE_RIGHT = 1 << 3; 

	public final static byte playerw=22, playerh=22;	
	
	public final static byte FACE_UP = 0 , FACE_DOWN = 1, FACE_LEFT = 2, FACE_RIGHT = 3;
	/**
	 * Packed 0xRRGGBB color with each channel 0x3D, a dark gray.
	 */
	public final static int SHADOWCOLOR = 0x3D3D3D;

	public final static byte W攻 = 0,W防 = 1,W暴 = 2,W生命 = 3, W内力 = 4, W致命 = 5, W普攻 = 6,
							W特攻=7,W中毒=8,W击晕=9,W减速=10,W强攻=11,W吸血=12,W吸收内力=13
							,W财富=14,W幸运=15,W移动加速=16,W内力无限 = 17;
	
	/**
	 * Statistic ids run 0 to 16 and the title ids below run 0 to 30, each numbered in its own
	 * range.
	 */
	public final static byte
	游戏时间=0,支线任务=1,炼化次数=2,杀敌数=3,杀首领数=4,最多灵气=5,最多仙气=6,最多魔气=7,
	天啸武器=8,若依武器=9,紫霜武器=10,霸王武器=11,天啸等级=12,若依等级=13,紫霜等级=14,霸王等级=15,开启人物=16;			
	public final static byte
	初入江湖=0,百妖杀=1,破千军=2,万夫莫敌=3,除魔斗士=4,伏魔仙侠=5,诛仙之神=6,炼化学徒=7,
	炼化师=8,炼化玄宗=9,万物之灵=10,仙风道骨=11,天魔降临=12,欢迎到来=13,渐入佳境=14,
	雷霆粉丝=15,天上人间=16,朱厌怒吼=17,饕餮降世=18,凤凰之魂=19,大召唤师=20,灵仙剑圣=21,
	玄女掌门=22,天宫仙女=23,魔界斗神=24,天啸奥义=25,女娲之石=26,仙女下凡=27,霸王传说=28,
	完美主义=29,三界之王=30;							
	
	/**
	 * Caps of 30000 stay below short's maximum of 32767.
	 */
	public final static short SHENGMINGMAX = 30000, FALIMAX = 30000, GONGJIMAX = 30000;
	
	/**
	 * Skill ids are numbered per character, so the same number names different skills for
	 * different characters.
	 */
	public final static byte 天啸_腾云术 = 1, 天啸_物攻提升	= 2,天啸_生命提升	= 3 ,  
								天啸_飞剑术	= 4,天啸_爆击强化	= 5,天啸_穿云剑 = 6,
								天啸_气力提升1	= 7, 天啸_气力提升2	= 8, 天啸_物防提升 = 9 ,
								天啸_剑气波	= 10,天啸_剑盾术	= 11,天啸_剑盾强化	= 12,
								天啸_剑气专精	= 13;
	
	public final static byte 若依_治愈术 = 0,若依_降魔术 = 1,若依_破除魔防	= 2, 
								若依_气力提升1 = 3,若依_物攻提升 = 4,若依_沐浴术	= 5,
								若依_诅咒术=6,若依_诅咒强化	= 7,若依_治疗强化	= 8,
								若依_气力提升2	= 9,若依_鼓舞术	= 10,若依_士气向上	= 11,
								若依_禁魔术	= 12, 若依_禁魔强化	= 13;
	
	public final static byte 云霜_爆炎术	= 0,云霜_冰雨术	= 1, 云霜_冰系专精	= 2,
								云霜_火系专精1	= 3, 云霜_三昧真火	= 4, 云霜_火系专精2	= 5,
								云霜_魔防提升	= 6,云霜_土生术 = 7, 云霜_土系专精 = 8,
								云霜_雷光术	= 9, 云霜_气力提升 = 10, 云霜_雷系专精1	= 11,
								云霜_落雷术	= 12, 云霜_雷系专精2	= 13;							

	public final static byte 霸王_狂怒嘲讽	= 0, 霸王_泰山压顶	= 1,霸王_生命提升1	= 2,
								霸王_气力提升1	= 3, 霸王_物攻提升	= 4, 霸王_铁臂盾墙	= 5,
								霸王_御盾强化	= 6, 霸王_烈焰鬼爪	= 7, 霸王_爆击强化	= 8,
								霸王_物防提升	= 9, 霸王_气力提升2	= 10, 霸王_生命提升2	= 11,
								霸王_魔王庇护	= 12;
	
	public final static byte 生命提升	= 0, 气力提升 = 1, 爆击提升 = 2, 物攻提升 = 3 ,
							 物防提升 = 4, 魔防提升 = 5, 技能 = 6,防御盾 = 7, 增益状态	= 8, 
							 负面状态 = 9;
	
	public final static byte 生命 = 0,气力 = 1,物攻 = 2,法攻 = 3,爆击 = 4,物防 = 5,冰防 = 6,
							火防 = 7,雷防 = 8,土防 = 9; 							
	
	public final static byte 提高生命	=	0,
								提高经验	=	1,
								提高法攻	=	2,
								提高物防	=	3,
								提高物攻	=	4,
								提高掉气	=	5,
								吸蓝	=	6,
								增加暴击	=	7,
								吸血	=	8,
								减少技能冷却	=	9;						
	
	public final static byte 攻击上升=0,
							 防御上升=1,
							 持续回血=2,
							暴怒状态=3,
							灼烧=4,
							 冰冻=5,
							封技=6,
							 麻痹=7,
							持续掉血=8,
							 伤害加倍=9,
							攻击下降=10,
							防御下降=11,
							定身=12,
							 嘲讽=13,
							 无敌=14;
	
	
	/**
	 * Counts per object kind; as bytes they cannot exceed 127.
	 */
	public final static byte  
	PLAYERNUM=2, FRIENDNUM=10, ENEMYNUM=50, EFFNUM=30, ITEMNUM=20;
	public final static byte SHOOTMODESPEED = 3;
	public final static byte 音乐_仙界长郎=0,音乐_天君殿=1,音乐_修仙台=2,音乐_玄女门=3,
							音乐_森林=4,音乐_云霜岛=5,音乐_烈焰之地=6,音乐_魔界=7,音乐_BOSS战=8;
	public final static byte MAXLEVEL = 100 ;
}
