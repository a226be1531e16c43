package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameLogic implements GameData{

    private GameCanvas canvas;

    private int[] itemBoxValues = {0, 0, 0};
    private int roleCounter = 0;
    private int freePoints = 0;
    private int[] assignablePoints;
    private byte moveSpeed = 0;
    private byte moveStep = 0;
    private short summaryPrimary;
    private short summarySecondary;
    private short currentMission;
    // each slot holds an item id at [0] and its count at [1]; a negative id marks an empty slot
    private short[][] itemSlots;
    private short[][] consumableSlots;
    private short[][] equipmentSlots;
    private short[][] specialSlots;
    private byte itemSlotCount;
    private byte consumableCount;
    private byte equipmentCount;
    private byte specialSlotCount;
    short[] itemTotals;
    byte logicState;
    byte missionIndex;
    private byte[] missionStates;
    byte missionPhase;
    byte[] missionSteps;
    private byte[] missionRecords;
    private byte missionCounter;
    private byte[] missionTriggers;
    private String[][] pointNames;

    /**
     * Saves every part of one slot in turn: items in record 1, map in 2, missions in 3, roles in
     * 4, positions in 5 and score in 6. The loaders read each record id back, so the ids and the
     * field order inside each record must stay matched between save and load.
     */
    public void saveGame(int slot) {
        // This runs before anything is written, so whatever state it leaves on the roles is what
        // gets stored.
        canvas.roleManager.zhandouhuifu();
        canvas.rmsStores[slot].openRMS();
        // The slot's records are written between this call and closeRMS below. Each save method
        // swallows its own exceptions, so one failed record does not stop the rest from being
        // written.
        canvas.newRMS(slot);
        saveItemBoxData(slot);
        saveMapData(slot);
        saveMissionData(slot);
        saveRoleAttribute(slot);
        saveRolePos(slot);
        savejifen(slot);
        canvas.rmsStores[slot].closeRMS();
        // summary shown in the save list: the ids of the four player slots, then three progress values
        int[] summary = new int[7];

        for(int index = 0; index < 4; ++index) {
            if (canvas.roleManager.isPlayerOpened(index)) {
                // The stored value is the role's level, and -1 marks a player entry that is not
                // opened. Anything that reads this summary has to accept -1.
                summary[index] = canvas.roleManager.roleAttributes[index].level;
            } else {
                summary[index] = -1;
            }
        }

        summary[4] = this.summaryPrimary;
        summary[5] = this.summarySecondary;
        summary[6] = this.currentMission;
        canvas.savermsdata(slot, summary);
    }

    /**
     * Loads records 1 to 4 only. Positions and score come from loadGame2, so a full load needs
     * both calls.
     */
    public void loadGame1(int slot) {
        canvas.rmsStores[slot].openRMS();
        this.loadItemBoxData(slot);
        this.loadMapData(slot);
        this.loadMissionData(slot);
        this.loadRoleAttribute(slot);
        canvas.rmsStores[slot].closeRMS();
        // This must run after loadMapData, because it copies the map id that loadMapData has just
        // read.
        canvas.mapManager.activeMapId = canvas.mapManager.currentMapId;
    }

    public void loadGame2(int slot) {
        canvas.rmsStores[slot].openRMS();
        this.loadRolePos(slot);
        this.loadjifen(slot);
        canvas.rmsStores[slot].closeRMS();
    }

    /**
     * Record 6 is a single 4-byte int.
     */
    public void savejifen(int slot) {
        try {
            ByteArrayOutputStream buffer;
            DataOutputStream output = new DataOutputStream(buffer = new ByteArrayOutputStream());
            output.writeInt(canvas.score);
            canvas.setRecord(slot, buffer.toByteArray(), 6);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The streams are closed only on success. A short or empty record throws from readInt, the
     * stack trace is printed, and score keeps its previous value.
     */
    public void loadjifen(int slot) {
        byte[] record = canvas.getRecord(slot, 6);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        try {
            canvas.score = input.readInt();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Layout of record 1: every slot array in turn, two shorts per slot, then three ints from
     * itemBoxValues. For example, 10 item slots give 40 bytes, and the item box values add 12
     * more.
     */
    public void saveItemBoxData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            for(index = 0; index < this.itemSlots.length; ++index) {
                for(inner = 0; inner < this.itemSlots[index].length; ++inner) {
                    output.writeShort(this.itemSlots[index][inner]);
                }
            }

            for(index = 0; index < this.consumableSlots.length; ++index) {
                for(inner = 0; inner < this.consumableSlots[index].length; ++inner) {
                    output.writeShort(this.consumableSlots[index][inner]);
                }
            }

            for(index = 0; index < this.equipmentSlots.length; ++index) {
                for(inner = 0; inner < this.equipmentSlots[index].length; ++inner) {
                    output.writeShort(this.equipmentSlots[index][inner]);
                }
            }

            for(index = 0; index < this.specialSlots.length; ++index) {
                for(inner = 0; inner < this.specialSlots[index].length; ++inner) {
                    output.writeShort(this.specialSlots[index][inner]);
                }
            }

            for(index = 0; index < this.itemBoxValues.length; ++index) {
                output.writeInt(this.itemBoxValues[index]);
            }

            canvas.setRecord(slot, buffer.toByteArray(), 1);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Must read the arrays in exactly the order saveItemBoxData writes them. The arrays are not
     * resized here, so their lengths must match the ones used when the slot was saved.
     */
    public void loadItemBoxData(int slot) {
        byte[] record = canvas.getRecord(slot, 1);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int inner;
        int valueIndex;
        try {
            int index;
            for(index = 0; index < this.itemSlots.length; ++index) {
                for(inner = 0; inner < this.itemSlots[index].length; ++inner) {
                    this.itemSlots[index][inner] = input.readShort();
                }

                // Occupied slots are the ones with a non-negative id. The counts and itemTotals
                // are only increased here, never reset, so they must start at zero; loading into
                // state that already holds counts adds the counts twice.
                if (this.itemSlots[index][0] >= 0) {
                    // The item id is used directly as an index into itemTotals. An id beyond its
                    // length throws, which stops every read that follows in this record, including
                    // the later arrays and itemBoxValues.
                    this.itemTotals[this.itemSlots[index][0]] += this.itemSlots[index][1];
                    ++this.itemSlotCount;
                }
            }

            for(index = 0; index < this.consumableSlots.length; ++index) {
                for(inner = 0; inner < this.consumableSlots[index].length; ++inner) {
                    this.consumableSlots[index][inner] = input.readShort();
                }

                if (this.consumableSlots[index][0] >= 0) {
                    ++this.consumableCount;
                }
            }

            for(index = 0; index < this.equipmentSlots.length; ++index) {
                for(inner = 0; inner < this.equipmentSlots[index].length; ++inner) {
                    this.equipmentSlots[index][inner] = input.readShort();
                }

                if (this.equipmentSlots[index][0] >= 0) {
                    ++this.equipmentCount;
                }
            }

            for(index = 0; index < this.specialSlots.length; ++index) {
                for(inner = 0; inner < this.specialSlots[index].length; ++inner) {
                    this.specialSlots[index][inner] = input.readShort();
                }

                if (this.specialSlots[index][0] >= 0) {
                    ++this.specialSlotCount;
                }
            }

            for(valueIndex = 0; valueIndex < this.itemBoxValues.length; ++valueIndex) {
                this.itemBoxValues[valueIndex] = input.readInt();
            }

            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Layout of record 2: map states as bytes, event flags as bytes, map values as shorts, role
     * map events as bytes, then an int counter and the map id as one byte.
     */
    public void saveMapData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            for(index = 0; index < canvas.mapManager.mapStates.length; ++index) {
                output.writeByte(canvas.mapManager.mapStates[index]);
            }

            for(index = 0; index < canvas.mapManager.mapEventFlags.length; ++index) {
                for(inner = 0; inner < canvas.mapManager.mapEventFlags[index].length; ++inner) {
                    output.writeByte(canvas.mapManager.mapEventFlags[index][inner]);
                }
            }

            for(index = 0; index < canvas.mapManager.mapValues.length; ++index) {
                output.writeShort(canvas.mapManager.mapValues[index]);
            }

            for(index = 0; index < canvas.roleManager.mapEvents.length; ++index) {
                output.writeByte(canvas.roleManager.mapEvents[index]);
            }

            output.writeInt(canvas.mapManager.mapCounter);
            // writeByte keeps only the low 8 bits, and readByte restores the value as signed. A
            // map id of 200 would therefore load back as -56, so ids must stay within -128 to 127.
            output.writeByte(canvas.mapManager.currentMapId);
            canvas.setRecord(slot, buffer.toByteArray(), 2);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Reads into arrays that already exist, using their current lengths. These lengths must equal
     * the ones in use at save time, or every later field is read from the wrong offset.
     */
    public void loadMapData(int slot) {
        byte[] record = canvas.getRecord(slot, 2);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int inner;
        try {
            int index;
            for(index = 0; index < canvas.mapManager.mapStates.length; ++index) {
                canvas.mapManager.mapStates[index] = input.readByte();
            }

            for(index = 0; index < canvas.mapManager.mapEventFlags.length; ++index) {
                for(inner = 0; inner < canvas.mapManager.mapEventFlags[index].length; ++inner) {
                    canvas.mapManager.mapEventFlags[index][inner] = input.readByte();
                }
            }

            for(index = 0; index < canvas.mapManager.mapValues.length; ++index) {
                canvas.mapManager.mapValues[index] = input.readShort();
            }

            for(index = 0; index < canvas.roleManager.mapEvents.length; ++index) {
                canvas.roleManager.mapEvents[index] = input.readByte();
            }

            canvas.mapManager.mapCounter = input.readInt();
            canvas.mapManager.currentMapId = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Layout of record 3: four byte arrays, then index, phase and counter, one byte each. Values
     * outside the byte range do not survive a save and load.
     */
    public void saveMissionData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            for(index = 0; index < this.missionStates.length; ++index) {
                output.writeByte(this.missionStates[index]);
            }

            for(index = 0; index < this.missionSteps.length; ++index) {
                output.writeByte(this.missionSteps[index]);
            }

            for(index = 0; index < this.missionTriggers.length; ++index) {
                output.writeByte(this.missionTriggers[index]);
            }

            for(index = 0; index < this.missionRecords.length; ++index) {
                output.writeByte(this.missionRecords[index]);
            }

            output.writeByte(this.missionIndex);
            output.writeByte(this.missionPhase);
            output.writeByte(this.missionCounter);
            canvas.setRecord(slot, buffer.toByteArray(), 3);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Field order must match saveMissionData exactly. If reading stops part way, the fields before
     * the failure hold loaded values and the rest keep their old ones.
     */
    public void loadMissionData(int slot) {
        byte[] record = canvas.getRecord(slot, 3);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int index;
        try {
            for(index = 0; index < this.missionStates.length; ++index) {
                this.missionStates[index] = input.readByte();
            }

            for(index = 0; index < this.missionSteps.length; ++index) {
                this.missionSteps[index] = input.readByte();
            }

            for(index = 0; index < this.missionTriggers.length; ++index) {
                this.missionTriggers[index] = input.readByte();
            }

            for(index = 0; index < this.missionRecords.length; ++index) {
                this.missionRecords[index] = input.readByte();
            }

            this.missionIndex = input.readByte();
            this.missionPhase = input.readByte();
            this.missionCounter = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * For each role, record 4 holds: 14 ints of paired stats (two passes over seven arrays), 7
     * extra ints, level as a short, experience and next experience as ints, and a status byte.
     * Player entries then add equipment, skills and skill count. Every role ends with roleState,
     * effect flags and effect times.
     */
    public void saveRoleAttribute(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            int innermost;
            for(index = 0; index < canvas.roleManager.roleAttributes.length; ++index) {
                // Only elements 0 and 1 of each stat array are stored, and only element 0 of each
                // extra array. Any other elements are not persisted.
                for(inner = 0; inner < 2; ++inner) {
                    output.writeInt(canvas.roleManager.roleAttributes[index].hpValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].mpValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].attackValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].defenseValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].speedValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].hitValues[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].dodgeValues[inner]);
                }

                output.writeInt(canvas.roleManager.roleAttributes[index].hpExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].mpExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].attackExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].defenseExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].speedExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].hitExtra[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].dodgeExtra[0]);
                output.writeShort(canvas.roleManager.roleAttributes[index].level);
                output.writeInt(canvas.roleManager.roleAttributes[index].experience);
                output.writeInt(canvas.roleManager.roleAttributes[index].nextExperience);
                output.writeByte(canvas.roleManager.roleAttributes[index].status);
                // only the first four entries are player roles with equipment and skills
                if (index < 4) {
                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].equipment.length; ++inner) {
                        for(innermost = 0; innermost < canvas.roleManager.roleAttributes[index].equipment[inner].length; ++innermost) {
                            output.writeShort(canvas.roleManager.roleAttributes[index].equipment[inner][innermost]);
                        }
                    }

                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].skills.length; ++inner) {
                        output.writeByte(canvas.roleManager.roleAttributes[index].skills[inner]);
                    }

                    output.writeByte(canvas.roleManager.roleAttributes[index].skillCount);
                }

                output.writeByte(canvas.roleManager.roleAttributes[index].roleState);

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].effectFlags.length; ++inner) {
                    output.writeByte(canvas.roleManager.roleAttributes[index].effectFlags[inner]);
                }

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].effectTimes.length; ++inner) {
                    output.writeShort(canvas.roleManager.roleAttributes[index].effectTimes[inner]);
                }
            }

            for(index = 0; index < canvas.roleManager.roleSlots.length; ++index) {
                output.writeByte(canvas.roleManager.roleSlots[index]);
            }

            // The number of point ints is taken from pointNames.length, not from
            // assignablePoints.length. assignablePoints needs at least that many entries, and the
            // loader uses the same count.
            for(index = 0; index < this.pointNames.length; ++index) {
                output.writeInt(this.assignablePoints[index]);
            }

            // Trailing fields of record 4. loadRoleAttribute reads them back in the same order.
            output.writeInt(this.roleCounter);
            output.writeInt(this.freePoints);
            output.writeShort(this.summaryPrimary);
            output.writeShort(this.summarySecondary);
            output.writeShort(this.currentMission);
            output.writeByte(this.moveSpeed);
            output.writeByte(this.moveStep);
            canvas.setRecord(slot, buffer.toByteArray(), 4);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Mirror of saveRoleAttribute. The structure is only valid if the roles, their arrays,
     * roleSlots and pointNames all have the same sizes as when the slot was saved.
     */
    public void loadRoleAttribute(int slot) {
        byte[] record = canvas.getRecord(slot, 4);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int index;
        int inner;
        int innermost;
        try {
            for(index = 0; index < canvas.roleManager.roleAttributes.length; ++index) {
                for(inner = 0; inner < 2; ++inner) {
                    canvas.roleManager.roleAttributes[index].hpValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].mpValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].attackValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].defenseValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].speedValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].hitValues[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].dodgeValues[inner] = input.readInt();
                }

                canvas.roleManager.roleAttributes[index].hpExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].mpExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].attackExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].defenseExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].speedExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].hitExtra[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].dodgeExtra[0] = input.readInt();
                // The level is stored as a short, so it only round-trips within the short range.
                canvas.roleManager.roleAttributes[index].level = input.readShort();
                canvas.roleManager.roleAttributes[index].experience = input.readInt();
                canvas.roleManager.roleAttributes[index].nextExperience = input.readInt();
                canvas.roleManager.roleAttributes[index].status = input.readByte();
                if (index < 4) {
                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].equipment.length; ++inner) {
                        for(innermost = 0; innermost < canvas.roleManager.roleAttributes[index].equipment[inner].length; ++innermost) {
                            canvas.roleManager.roleAttributes[index].equipment[inner][innermost] = input.readShort();
                        }
                    }

                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].skills.length; ++inner) {
                        canvas.roleManager.roleAttributes[index].skills[inner] = input.readByte();
                    }

                    canvas.roleManager.roleAttributes[index].skillCount = input.readByte();
                }

                canvas.roleManager.roleAttributes[index].roleState = input.readByte();

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].effectFlags.length; ++inner) {
                    canvas.roleManager.roleAttributes[index].effectFlags[inner] = input.readByte();
                }

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].effectTimes.length; ++inner) {
                    canvas.roleManager.roleAttributes[index].effectTimes[inner] = input.readShort();
                }
            }

            for(index = 0; index < canvas.roleManager.roleSlots.length; ++index) {
                canvas.roleManager.roleSlots[index] = input.readByte();
            }

            for(index = 0; index < this.pointNames.length; ++index) {
                this.assignablePoints[index] = input.readInt();
            }

            this.roleCounter = input.readInt();
            this.freePoints = input.readInt();
            this.summaryPrimary = input.readShort();
            this.summarySecondary = input.readShort();
            this.currentMission = input.readShort();
            this.moveSpeed = input.readByte();
            this.moveStep = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Record 5 has a variable length. Every player writes 7 bytes, while an NPC writes one state
     * byte and then a body only when that state is 1. Any reader must follow the same branches to
     * stay aligned.
     */
    public void saveRolePos(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            for(index = 0; index < canvas.roleManager.players.length; ++index) {
                output.writeShort(canvas.roleManager.players[index].posX);
                output.writeShort(canvas.roleManager.players[index].posY);
                output.writeByte(canvas.roleManager.players[index].direction);
                output.writeByte(canvas.roleManager.players[index].activeState);
                output.writeByte(canvas.roleManager.players[index].actionState);
            }

            for(index = 0; index < canvas.roleManager.npcs.length; ++index) {
                output.writeByte(canvas.roleManager.npcs[index].activeState);
                // Inactive NPCs store only their state byte. Their positions and attributes are
                // not saved.
                if (canvas.roleManager.npcs[index].activeState == 1) {
                    output.writeByte(canvas.roleManager.npcs[index].kind);
                    output.writeShort(canvas.roleManager.npcs[index].posX);
                    output.writeShort(canvas.roleManager.npcs[index].posY);
                    output.writeByte(canvas.roleManager.npcs[index].direction);
                    output.writeByte(canvas.roleManager.npcs[index].actionState);
                    output.writeByte(canvas.roleManager.npcs[index].rangeX);
                    output.writeByte(canvas.roleManager.npcs[index].rangeY);
                    output.writeShort(canvas.roleManager.npcs[index].originX);
                    output.writeShort(canvas.roleManager.npcs[index].originY);
                    // This flag decides whether the NPC's attribute block follows. Unlike player
                    // roles, the NPC block has no experience fields.
                    output.writeByte(canvas.roleManager.npcs[index].hasAttributes);
                    // Only the exact value 1 writes the block. Any other non-zero value writes
                    // nothing further, so a reader must test for 1 as well.
                    if (canvas.roleManager.npcs[index].hasAttributes == 1) {
                        for(inner = 0; inner < 2; ++inner) {
                            output.writeInt(canvas.roleManager.npcs[index].attributes.hpValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.mpValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.attackValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.defenseValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.speedValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.hitValues[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attributes.dodgeValues[inner]);
                        }

                        output.writeInt(canvas.roleManager.npcs[index].attributes.hpExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.mpExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.attackExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.defenseExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.speedExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.hitExtra[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attributes.dodgeExtra[0]);
                        output.writeShort(canvas.roleManager.npcs[index].attributes.level);
                        output.writeByte(canvas.roleManager.npcs[index].attributes.status);
                    }
                }
            }

            // The view offsets are stored as full ints, while positions and path points are stored
            // as shorts.
            output.writeInt(canvas.roleManager.viewX);
            output.writeInt(canvas.roleManager.viewY);
            output.writeByte(canvas.roleManager.leaderIndex);
            output.writeByte(canvas.roleManager.followerCount);
            output.writeByte(canvas.roleManager.moveMode);
            output.writeByte(canvas.roleManager.facing);
            output.writeByte(canvas.roleManager.stepState);

            for(index = 0; index < canvas.roleManager.pathX.length; ++index) {
                output.writeShort(canvas.roleManager.pathX[index]);
            }

            for(index = 0; index < canvas.roleManager.pathY.length; ++index) {
                output.writeShort(canvas.roleManager.pathY[index]);
            }

            for(index = 0; index < canvas.roleManager.trailSteps.length; ++index) {
                output.writeShort(canvas.roleManager.trailSteps[index]);
            }

            // writeBoolean stores one byte, 0 or 1.
            output.writeBoolean(canvas.roleManager.followEnabled);
            output.writeBoolean(canvas.roleManager.autoMove);
            output.writeShort(canvas.roleManager.stepCounter);
            output.writeByte(canvas.roleManager.walkFrame);
            // The buffer is handed to setRecord before the streams are closed. Closing byte-array
            // streams has no effect on the bytes already taken.
            canvas.setRecord(slot, buffer.toByteArray(), 5);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

}
