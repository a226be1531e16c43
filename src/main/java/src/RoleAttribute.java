/*
 * Holds one role's level, experience, combat stats, equipment rows, talent levels and points,
 * opened-skill bits and skill key slots. Each stat is a pair of two-element arrays. The plain
 * array holds the full value in [0] and copies it into [1] whenever [0] changes. The current array
 * holds the live value in [0]. The constructor builds the stats from baseAttributes, where entries
 * 0..6 are starting values and entries 7..13 are per-level gains. addExp drives levelUp, the
 * addbase methods and addtianfulevel raise single stats, and huifu, addShengming and addFali
 * change live life and mana.
 */
package src;

public class RoleAttribute implements GameData {
    short level = 1;
    int exp = 10;
    int needExp = 100;
    int[] baseAttributes;
    int[] life = {0, 0};
    int[] currentLife = {0, 0};
    int[] mana = {0, 0};
    int[] currentMana = {0, 0};
    int[] physAttack = {0, 0};
    int[] currentPhysAttack = {0, 0};
    int[] magicAttack = {0, 0};
    int[] currentMagicAttack = {0, 0};
    int[] critRate = {0, 0};
    int[] currentCritRate = {0, 0};
    int[] physDefense = {0, 0};
    int[] currentPhysDefense = {0, 0};
    int[] magicDefense = {0, 0};
    int[] currentMagicDefense = {0, 0};
    short[][] equipment = new short[3][12];
    byte[] talentLevels = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] keyBox = {0, 0, 0, 0};
    byte talentPoints;
    byte skillState = 0;
    short[] skillCooldowns = new short[7];
    byte camp;

    public RoleAttribute() {
    }

    /**
     * Order matters here. setneedExp reads level, and setAttribute must run before the loop so
     * that each addAttribute call adds one level's gains on top of the starting values. A role
     * created at level 4 gets three rounds of entries 7..13. The stats array is stored by
     * reference, so later changes to it show through addAttribute.
     */
    public RoleAttribute(GameCanvas gameCanvas, int[] initialStats, short level, byte camp) {
        setbaseAttribute(initialStats);
        this.level = level;
        setneedExp();
        setAttribute(baseAttributes);

        for (int i = 1; i < this.level; i++) {
            addAttribute();
        }

        // Sets the first entry of each of the three equipment rows to -1; the other entries stay
        // 0.
        for (int i = 0; i < equipment.length; i++) {
            equipment[i][0] = -1;
        }

        for (int i = 0; i < skillCooldowns.length; i++) {
            skillCooldowns[i] = 0;
        }

        this.camp = camp;
    }

    public void setbaseAttribute(int[] stats) {
        this.baseAttributes = stats;
    }

    /**
     * Copies values into the arrays this object already holds rather than taking other's arrays.
     * baseAttributes and camp are left as they are.
     */
    public void copy(RoleAttribute other) {
        level = other.level;
        exp = other.exp;
        needExp = other.needExp;
        System.arraycopy(other.life, 0, life, 0, life.length);
        System.arraycopy(other.mana, 0, mana, 0, mana.length);
        System.arraycopy(other.physAttack, 0, physAttack, 0, physAttack.length);
        System.arraycopy(other.magicAttack, 0, magicAttack, 0, magicAttack.length);
        System.arraycopy(other.critRate, 0, critRate, 0, critRate.length);
        System.arraycopy(other.physDefense, 0, physDefense, 0, physDefense.length);
        System.arraycopy(other.magicDefense, 0, magicDefense, 0, magicDefense.length);

        System.arraycopy(other.currentLife, 0, currentLife, 0, currentLife.length);
        System.arraycopy(other.currentMana, 0, currentMana, 0, currentMana.length);
        System.arraycopy(other.currentPhysAttack, 0, currentPhysAttack, 0, currentPhysAttack.length);
        System.arraycopy(other.currentMagicAttack, 0, currentMagicAttack, 0, currentMagicAttack.length);
        System.arraycopy(other.currentCritRate, 0, currentCritRate, 0, currentCritRate.length);
        System.arraycopy(other.currentPhysDefense, 0, currentPhysDefense, 0, currentPhysDefense.length);
        System.arraycopy(other.currentMagicDefense, 0, currentMagicDefense, 0, currentMagicDefense.length);

        for (int i = 0; i < equipment.length; i++) {
            for (int j = 0; j < equipment[i].length; j++) {
                equipment[i][j] = other.equipment[i][j];
            }
        }

        System.arraycopy(other.talentLevels, 0, talentLevels, 0, talentLevels.length);
        talentPoints = other.talentPoints;
        skillState = other.skillState;
        System.arraycopy(other.keyBox, 0, keyBox, 0, keyBox.length);
        System.arraycopy(other.skillCooldowns, 0, skillCooldowns, 0, skillCooldowns.length);
    }

    /**
     * Entries 0..6 of stats set life, mana, physical attack, magic attack, crit rate, physical
     * defense and magic defense, in that order. Each current value starts equal to its stat, and
     * every current [1] is reset to 0.
     */
    public void setAttribute(int[] stats) {
        life[0] = stats[0];
        mana[0] = stats[1];
        physAttack[0] = stats[2];
        magicAttack[0] = stats[3];
        critRate[0] = stats[4];
        physDefense[0] = stats[5];
        magicDefense[0] = stats[6];
        life[1] = life[0];
        mana[1] = mana[0];
        physAttack[1] = physAttack[0];
        magicAttack[1] = magicAttack[0];
        critRate[1] = critRate[0];
        physDefense[1] = physDefense[0];
        magicDefense[1] = magicDefense[0];
        
        currentLife[0] = life[0];
        currentMana[0] = mana[0];
        currentPhysAttack[0] = physAttack[0];
        currentMagicAttack[0] = magicAttack[0];
        currentCritRate[0] = critRate[0];
        currentPhysDefense[0] = physDefense[0];
        currentMagicDefense[0] = magicDefense[0];
        currentLife[1] = 0;
        currentMana[1] = 0;
        currentPhysAttack[1] = 0;
        currentMagicAttack[1] = 0;
        currentCritRate[1] = 0;
        currentPhysDefense[1] = 0;
        currentMagicDefense[1] = 0;
    }

    public void settianfulevel(byte[] talentLevels) {
        this.talentLevels = talentLevels;
    }

    public void changezhuangbei(int slot, short[] equipment) {
        this.equipment[slot] = equipment;
    }

    /**
     * Caps the raised value at 99999999 before mirroring it into [1], so 99999990 plus 20 is
     * stored as 99999999. Live current life is not raised here. The crit, attack and defense
     * versions below also add the amount to their current [0], with no cap.
     */
    public void addbaseshengming(int amount) {
        life[0] += amount;
        life[0] = life[0] > 99999999 ? 99999999 : life[0];
        life[1] = life[0];
    }

    public void addbasefali(int amount) {
        mana[0] += amount;
        mana[0] = mana[0] > 99999999 ? 99999999 : mana[0];
        mana[1] = mana[0];
    }

    public void addbasebaoji(int amount) {
        critRate[0] += amount;
        critRate[0] = critRate[0] > 99999999 ? 99999999 : critRate[0];
        critRate[1] = critRate[0];
        currentCritRate[0] += amount;
    }

    public void addbasewugong(int amount) {
        physAttack[0] += amount;
        physAttack[0] = physAttack[0] > 99999999 ? 99999999 : physAttack[0];
        physAttack[1] = physAttack[0];
        currentPhysAttack[0] += amount;
    }

    public void addbasefagong(int amount) {
        magicAttack[0] += amount;
        magicAttack[0] = magicAttack[0] > 99999999 ? 99999999 : magicAttack[0];
        magicAttack[1] = magicAttack[0];
        currentMagicAttack[0] += amount;
    }

    public void addbasewufang(int amount) {
        physDefense[0] += amount;
        physDefense[0] = physDefense[0] > 99999999 ? 99999999 : physDefense[0];
        physDefense[1] = physDefense[0];
        currentPhysDefense[0] += amount;
    }

    public void addbasefafang(int amount) {
        magicDefense[0] += amount;
        magicDefense[0] = magicDefense[0] > 99999999 ? 99999999 : magicDefense[0];
        magicDefense[1] = magicDefense[0];
        currentMagicDefense[0] += amount;
    }

    /**
     * talentRow[11] selects the stat and talentRow[12] the amount; any selector outside 0..5
     * spends the talent point without raising anything, and no path here raises magic attack.
     */
    public void addtianfulevel(int slot, short[] talentRow) {
        talentLevels[slot]++;
        talentPoints--;

        switch (talentRow[11]) {
            case 生命提升:
                addbaseshengming(talentRow[12]);
                break;
            case 气力提升:
                addbasefali(talentRow[12]);
                break;
            case 爆击提升:
                addbasebaoji(talentRow[12]);
                break;
            case 物攻提升:
                addbasewugong(talentRow[12]);
                break;
            case 物防提升:
                addbasewufang(talentRow[12]);
                break;
            case 魔防提升:
                addbasefafang(talentRow[12]);
                break;
        }
    }

    /**
     * The gain is multiplied by 100 first, and the loop can cross several levels in one call. At
     * level 1 with exp 10 and needExp 200, addExp(5) makes exp 510. It spends 200 to reach level
     * 2, where needExp becomes 800, then stops with exp 310 and returns true. At MAXLEVEL any
     * surplus is dropped and exp is held at needExp, which also ends the loop.
     */
    public boolean addExp(int exp) {
        boolean leveledUp = false;
        this.exp += exp * 100;

        while (this.exp >= needExp) {
            if (level >= MAXLEVEL) {
                this.exp = needExp;
                break;
            }

            this.exp -= needExp;
            levelUp();
            leveledUp = true;
        }

        return leveledUp;
    }

    /**
     * level must rise before setneedExp, and addAttribute must run before huifu(100, 100) so the
     * refill uses the raised life and mana. Each level also grants one talent point.
     */
    public void levelUp() {
        level++;
        addtianfudian();
        setneedExp();
        addAttribute();
        huifu(100, 100);
    }

    public void setneedExp() {
        // Level 1 needs 200, level 2 needs 800 and level 3 needs 2000.
        needExp = 300 * level * level - 300 * level + 200;
    }

    /**
     * Adds one level's gains from baseAttributes entries 7..13, in the same order setAttribute
     * uses, with no 99999999 cap.
     */
    public void addAttribute() {
        life[0] += baseAttributes[7];
        mana[0] += baseAttributes[8];
        physAttack[0] += baseAttributes[9];
        magicAttack[0] += baseAttributes[10];
        critRate[0] += baseAttributes[11];
        physDefense[0] += baseAttributes[12];
        magicDefense[0] += baseAttributes[13];
        life[1] = life[0];
        mana[1] = mana[0];
        physAttack[1] = physAttack[0];
        magicAttack[1] = magicAttack[0];
        critRate[1] = critRate[0];
        physDefense[1] = physDefense[0];
        magicDefense[1] = magicDefense[0];

        // A role with no life left gains no current life or mana here, so a level gain cannot
        // bring it back.
        if (currentLife[0] > 0) {
            currentLife[0] += baseAttributes[7];
            currentMana[0] += baseAttributes[8];
        }

        currentPhysAttack[0] += baseAttributes[9];
        currentMagicAttack[0] += baseAttributes[10];
        currentCritRate[0] += baseAttributes[11];
        currentPhysDefense[0] += baseAttributes[12];
        currentMagicDefense[0] += baseAttributes[13];
    }

    public void settianfudian(byte points) {
        talentPoints = points;
    }

    public void addtianfudian() {
        talentPoints++;
    }

    public boolean isjinengopend(short skillId) {
        // Bit skillId of skillState marks an opened skill; the byte holds bits 0..7.
        if ((skillState & 1 << skillId) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the skill's bit and puts the skill into the first key slot holding -128, the value
     * setkeybox writes to free a slot. If no slot is free, only the bit is set.
     */
    public void openjineng(byte skillId) {
        skillState |= 1 << skillId;

        for (byte i = 0; i < keyBox.length; i++) {
            if (keyBox[i] == -128) {
                keyBox[i] = skillId;
                break;
            }
        }
    }

    public void setjinengstate(byte state) {
        skillState = state;
    }

    public void setkeybox(byte[] keyBox) {
        this.keyBox = keyBox;
    }

    /**
     * Frees every slot already holding this skill before writing it, so moving a skill leaves one
     * copy: {2, -128, -128, -128} with setkeybox(3, 2) becomes {-128, -128, -128, 2}.
     */
    public void setkeybox(byte slot, byte skillId) {
        for (int i = 0; i < keyBox.length; i++) {
            if (keyBox[i] == skillId) {
                keyBox[i] = -128;
            }
        }

        keyBox[slot] = skillId;
    }

    /**
     * Keeps current life between 0 and life[0], so a negative amount acts as damage; 50 plus -80
     * gives 0.
     */
    public void addShengming(int amount) {
        currentLife[0] += amount;
        currentLife[0] = currentLife[0] < 0 ? 0 : currentLife[0];
        currentLife[0] = currentLife[0] > life[0] ? life[0] : currentLife[0];
    }

    public void addFali(int amount) {
        currentMana[0] += amount;
        currentMana[0] = currentMana[0] < 0 ? 0 : currentMana[0];
        currentMana[0] = currentMana[0] > mana[0] ? mana[0] : currentMana[0];
    }

    public void jinengcdprocess() {
        for (int i = 0; i < skillCooldowns.length; i++) {
            if (skillCooldowns[i] > 0) {
                skillCooldowns[i] = 0;
            }
        }
    }

    /**
     * Sets current life and mana, rather than adding to them, as a percentage of their full
     * values; -1 leaves that value unchanged. The product is taken in long so large stats do not
     * overflow int: life 1500 at 50 gives 750.
     */
    public void huifu(int lifePercent, int manaPercent) {
        if (lifePercent != -1) {
            currentLife[0] = (int) ((long) life[0] * lifePercent / 100);
        }

        if (manaPercent != -1) {
            currentMana[0] = (int) ((long) mana[0] * manaPercent / 100);
        }
    }

    public boolean isNoLife() {
        if (currentLife[0] <= 0) {
            return true;
        }
        return false;
    }
}
