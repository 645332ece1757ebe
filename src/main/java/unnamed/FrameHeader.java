/*
 * Parses, rewrites and sizes one bit-packed header whose layout is a chain of conditional fields.
 * readFrom pulls fields from a BitStream into the private fields, writeTo emits the same fields in
 * the same order, and getBitLength counts the bits writeTo would produce and rounds up to whole
 * bytes. All three branch on the same state (scaleCode, levelCode, frameType, modeCode and the
 * presence flags), so a field added or moved in one must be changed the same way in the other two
 * to keep the layouts in step. readExtra, writeExtra and getExtraBitLength form the same trio for
 * an optional sub-block gated by skipExtra, and the field initializers supply the values of
 * anything readFrom never reaches.
 */
package unnamed;

import java.awt.Dimension;

public class FrameHeader {
    /**
     * Offset of the leading 32-bit word from 288, so 0 to 15 after a successful read; writeTo adds
     * 288 back.
     */
    private int profileIndex;
    private boolean flagB = false;
    /**
     * Eight-bit field; readFrom replaces a read 0 with 1, so a header that held 0 is written back
     * as 1.
     */
    private int depthCode = 1;
    private boolean hasScale = false;
    /**
     * A value of 1, which is forced whenever hasScale is false, turns off every field guarded by
     * scaleCode != 1: frameExtra, flagAL, flagA2, flagA7 and its followers, flagBA, and the short
     * layout's block tables.
     */
    private int scaleCode = 1;
    private int scaleExtra;
    /**
     * Four bits; only the value 15 pulls in levelExtra and levelExtra2 as two further 8-bit
     * fields.
     */
    private int levelCode = 2;
    private int levelExtra;
    private int levelExtra2;
    private boolean hasMotion = false;
    private int motionType;
    private boolean motionFlagL;
    private boolean motionFlagM;
    private int motionSizeN;
    private int motionSizeO;
    private int motionSizeP;
    private int motionSizeQ;
    private int motionSizeR;
    private int motionSizeS;
    /**
     * Two-bit selector that steers most of the layout: 0 adds width and height, 2 takes the short
     * tail with no dimensions, mode or matrices, and 3 adds flagAP to flagAR, the per-component
     * matrices and, when scaleCode is not 1, frameExtra.
     */
    private int frameType = 0;
    private int frameExtra;
    /**
     * Its magnitude sets the width of regionBits through bitsFor, so changing it changes how many
     * bits regionBits occupies in readFrom, writeTo and getBitLength.
     */
    public int frameRateCode = 30000;
    private boolean hasRegion = false;
    private int regionBits;
    /**
     * width and height are only read when frameType is 0; any other frame type leaves them at 0 or
     * at the values from an earlier read.
     */
    private int width;
    private int height;
    private boolean flagAA = true;
    private boolean flagAB = true;
    /**
     * Read as one bit when scaleCode is 1, so only 0 or 1, and as two bits otherwise; values 1 and
     * 2 pull in quantSize, quantShift and flagAJ, and only 1 also carries the four rectangle
     * values and flagAK.
     */
    private int modeCode = 0;
    private int rectA;
    private int rectB;
    private int rectC;
    private int rectD;
    private int quantSize;
    private int quantShift;
    private boolean flagAJ;
    private boolean flagAK;
    private boolean flagAL = false;
    private boolean hasTable = false;
    private int tableBitsA;
    private int tableBitsB;
    private boolean flagAP;
    private boolean flagAQ;
    private boolean flagAR;
    private boolean hasMatrix = false;
    private boolean hasMatrixA = false;
    /**
     * Refers to the shared default table until hasMatrixA is read as true, at which point a new
     * 64-entry array replaces it.
     */
    private int[] matrixA = DEFAULT_MATRIX_A;
    private boolean hasMatrixB = false;
    private int[] matrixB = DEFAULT_MATRIX_B;
    /**
     * Number of passes over the per-component matrix pair when frameType is 3 and hasMatrix is
     * set; each pass overwrites the same flags and arrays, so only the last pass's values remain.
     */
    private int componentCount = 0;
    private boolean hasComponentA = false;
    private int[] componentMatrixA = DEFAULT_MATRIX_A;
    private boolean hasComponentB = false;
    private int[] componentMatrixB = DEFAULT_MATRIX_B;
    private boolean flagA2 = false;
    /**
     * When false, the sub-block handled by readExtra, writeExtra and getExtraBitLength follows;
     * the initial true means an unread instance writes no sub-block.
     */
    private boolean skipExtra = true;
    private boolean flagA4 = true;
    private boolean flagA5 = false;
    private boolean flagA6;
    private boolean flagA7;
    private int extraBits;
    private boolean flagA9;
    private boolean flagBA;
    private boolean hasBlock = false;
    private boolean flagBC;
    private int blockSize;
    private boolean flagBE;
    private int blockBitsF;
    private int blockBitsG;
    private int blockBitsH;
    private int blockBitsI;
    private boolean flagBJ;
    private boolean flagBK;
    private boolean flagBL;
    private int tableM;
    private int tableN;
    private int tableO;
    private int tableP;
    /**
     * Receives each single separator bit and is overwritten by the next one; writeTo and
     * writeExtra ignore it and emit 1 at every such position.
     */
    private boolean marker;
    private int subType;
    private boolean flagBS;
    private boolean flagBT;
    private boolean flagBU;
    private boolean flagBV;
    private boolean flagBW;
    private boolean flagBX;
    private boolean flagBY;
    private boolean flagBZ;
    private boolean flagB0;
    private boolean flagB1;
    private boolean flagB2;
    private boolean flagB3;
    private boolean flagB4;
    private boolean flagB5;
    private boolean flagB6;
    private boolean flagB7;
    private boolean flagB8;
    private boolean flagB9;
    private boolean flagCA;
    private boolean flagCB;
    private boolean flagCC;
    private boolean flagCD;
    private boolean flagCE;
    private boolean flagCF;
    private boolean flagCG;
    private boolean flagCH;
    private boolean flagCI;
    
    /**
     * Sixty-four 8-bit entries that stand in for matrixA and componentMatrixA until a matrix is
     * read from the stream.
     */
    private static final int[] DEFAULT_MATRIX_A = { 8, 17, 18, 19, 21, 23, 25, 27, 17, 18, 19, 21, 23, 25, 27, 28, 20, 21, 22, 23, 24, 26, 28, 30, 21, 22, 23, 24, 26, 28, 30, 32, 22, 23, 24, 26, 28, 30, 32, 35, 23, 24, 26, 28, 30, 32, 35, 38, 25, 26, 28, 30, 32, 35, 38, 41, 27, 28, 30, 32, 35, 38, 41, 45 };
    
    /**
     * Sixty-four 8-bit entries that stand in for matrixB and componentMatrixB until a matrix is
     * read from the stream.
     */
    private static final int[] DEFAULT_MATRIX_B = { 16, 17, 18, 19, 20, 21, 22, 23, 17, 18, 19, 20, 21, 22, 23, 24, 18, 19, 20, 21, 22, 23, 24, 25, 19, 20, 21, 22, 23, 24, 26, 27, 20, 21, 22, 23, 25, 26, 27, 28, 21, 22, 23, 24, 26, 27, 28, 30, 22, 23, 24, 26, 27, 28, 30, 31, 23, 24, 25, 27, 28, 30, 31, 33 };
    
    /**
     * The first 32 bits are consumed either way, but every field is left untouched unless they
     * fall in 288 to 303; for example, 290 gives profileIndex 2. Reads follow layout order
     * strictly, so one extra or missing read shifts every later field. Fields on branches not
     * taken keep their defaults or their values from an earlier call.
     */
    public void readFrom(BitStream stream) {
        int syncWord = stream.readBits(32);
        if (syncWord >= 288 && syncWord <= 303) {
            profileIndex = syncWord - 288;
            flagB = stream.readBoolean();
            depthCode = stream.readBits(8);
            if (depthCode == 0)
                depthCode = 1;
            hasScale = stream.readBoolean();
            if (hasScale) {
                scaleCode = stream.readBits(4);
                scaleExtra = stream.readBits(3);
            } else {
                // Forcing 1 here matters because later branches compare scaleCode with 1, and a
                // value left from an earlier read would otherwise leak into this header's layout.
                scaleCode = 1;
            }
            this.levelCode = stream.readBits(4);
            if (this.levelCode == 15) {
                levelExtra = stream.readBits(8);
                this.levelExtra2 = stream.readBits(8);
            }
            hasMotion = stream.readBoolean();
            if (hasMotion) {
                motionType = stream.readBits(2);
                motionFlagL = stream.readBoolean();
                motionFlagM = stream.readBoolean();
                // Five groups, each closed by a marker bit: 15+1, 15+1, 15+1, 3+11+1 and 15+1
                // bits, 79 in total, which getBitLength adds as one lump.
                if (motionFlagM) {
                    motionSizeN = stream.readBits(15);
                    marker = stream.readBoolean();
                    motionSizeO = stream.readBits(15);
                    marker = stream.readBoolean();
                    motionSizeP = stream.readBits(15);
                    marker = stream.readBoolean();
                    motionSizeQ = stream.readBits(3);
                    motionSizeR = stream.readBits(11);
                    marker = stream.readBoolean();
                    motionSizeS = stream.readBits(15);
                    marker = stream.readBoolean();
                }
            }
            frameType = stream.readBits(2);
            if (frameType == 3 && scaleCode != 1)
                frameExtra = stream.readBits(4);
            marker = stream.readBoolean();
            frameRateCode = stream.readBits(16);
            marker = stream.readBoolean();
            hasRegion = stream.readBoolean();
            if (hasRegion) {
                // The width comes from the frameRateCode just read: 30000 needs 15 bits, since
                // 2^14 = 16384 is at most 30000 and 2^15 = 32768 exceeds it.
                int bits = bitsFor(frameRateCode);
                regionBits = stream.readBits(bits);
            }
            // Frame types 0, 1 and 3 take the long layout below; type 2 takes the short tail in
            // the else branch.
            if (frameType != 2) {
                if (frameType == 0) {
                    marker = stream.readBoolean();
                    width = stream.readBits(13);
                    marker = stream.readBoolean();
                    height = stream.readBits(13);
                    marker = stream.readBoolean();
                }
                flagAA = stream.readBoolean();
                flagAB = stream.readBoolean();
                if (scaleCode == 1)
                    modeCode = stream.readBits(1);
                else
                    modeCode = stream.readBits(2);
                if (modeCode == 1 || modeCode == 2) {
                    // The rectangle is four 13-bit values, each followed by a marker bit, and is
                    // present only for modeCode 1.
                    if (modeCode != 2) {
                        rectA = stream.readBits(13);
                        marker = stream.readBoolean();
                        rectB = stream.readBits(13);
                        marker = stream.readBoolean();
                        rectC = stream.readBits(13);
                        marker = stream.readBoolean();
                        rectD = stream.readBits(13);
                        marker = stream.readBoolean();
                    }
                    quantSize = stream.readBits(6);
                    quantShift = stream.readBits(2);
                    flagAJ = stream.readBoolean();
                    if (modeCode != 2)
                        flagAK = stream.readBoolean();
                }
                // flagAL is present only for frameType 1 or 3, since the enclosing branch already
                // excludes 2, and only when scaleCode is not 1.
                if (frameType != 0 && scaleCode != 1)
                    flagAL = stream.readBoolean();
                hasTable = stream.readBoolean();
                if (hasTable) {
                    tableBitsA = stream.readBits(4);
                    tableBitsB = stream.readBits(4);
                }
                if (frameType == 3) {
                    flagAP = stream.readBoolean();
                    flagAQ = stream.readBoolean();
                    flagAR = stream.readBoolean();
                }
                hasMatrix = stream.readBoolean();
                if (hasMatrix) {
                    hasMatrixA = stream.readBoolean();
                    if (hasMatrixA) {
                        // A new array is allocated so the shared default tables are never written
                        // into; the same holds for matrixB and the component arrays.
                        matrixA = new int[64];
                        for (int index = 0; index < 64; index++)
                            matrixA[index] = stream.readBits(8);
                    }
                    hasMatrixB = stream.readBoolean();
                    if (hasMatrixB) {
                        matrixB = new int[64];
                        for (int index = 0; index < 64; index++)
                            matrixB[index] = stream.readBits(8);
                    }
                    if (frameType == 3)
                        for (int index = 0; index < componentCount; index++) {
                            hasComponentA = stream.readBoolean();
                            if (hasComponentA) {
                                componentMatrixA = new int[64];
                                for (int subIndex = 0; subIndex < 64; subIndex++)
                                    componentMatrixA[subIndex] = stream.readBits(8);
                            }
                            hasComponentB = stream.readBoolean();
                            if (hasComponentB) {
                                componentMatrixB = new int[64];
                                for (int subIndex = 0; subIndex < 64; subIndex++)
                                    componentMatrixB[subIndex] = stream.readBits(8);
                            }
                        } 
                } 
                if (scaleCode != 1)
                    flagA2 = stream.readBoolean();
                skipExtra = stream.readBoolean();
                // The sub-block is present only when the flag is false, so a set flag means
                // absent.
                if (!skipExtra)
                    readExtra(stream);
                flagA4 = stream.readBoolean();
                flagA5 = stream.readBoolean();
                // flagA6 is read only when flagA5 is set; otherwise it keeps its previous value.
                if (flagA5)
                    flagA6 = stream.readBoolean();
                // flagA7 and flagBA are present whenever scaleCode is not 1, and a set flagA7
                // pulls in a 2-bit value and flagA9.
                if (scaleCode != 1) {
                    flagA7 = stream.readBoolean();
                    if (flagA7) {
                        extraBits = stream.readBits(2);
                        flagA9 = stream.readBoolean();
                    } 
                    flagBA = stream.readBoolean();
                } 
                hasBlock = stream.readBoolean();
                // Block group: 1+4+1+5*4+1 = 27 bits, plus flagBK, flagBL and four 5-bit values
                // (22 bits) only for frameType 1 with flagBC clear.
                if (hasBlock) {
                    flagBC = stream.readBoolean();
                    blockSize = stream.readBits(4);
                    flagBE = stream.readBoolean();
                    blockBitsF = stream.readBits(5);
                    blockBitsG = stream.readBits(5);
                    blockBitsH = stream.readBits(5);
                    blockBitsI = stream.readBits(5);
                    flagBJ = stream.readBoolean();
                    if (frameType == 1 && !flagBC) {
                        flagBK = stream.readBoolean();
                        flagBL = stream.readBoolean();
                        tableM = stream.readBits(5);
                        tableN = stream.readBits(5);
                        tableO = stream.readBits(5);
                        tableP = stream.readBits(5);
                    } 
                } 
            } else {
                // Short layout for frameType 2: only the four 5-bit table values, gated by
                // scaleCode and hasBlock, then flagA4; tableM to tableP are the same fields the
                // long layout's block group uses.
                if (scaleCode != 1) {
                    hasBlock = stream.readBoolean();
                    if (hasBlock) {
                        tableM = stream.readBits(5);
                        tableN = stream.readBits(5);
                        tableO = stream.readBits(5);
                        tableP = stream.readBits(5);
                    } 
                } 
                flagA4 = stream.readBoolean();
            } 
        } 
    }
    
    /**
     * The 2-bit subType decides the rest: values 2 and 3 end the sub-block after those two bits, 0
     * and 1 read four flag groups in which a clear leading flag pulls in its followers, and only 1
     * adds flagCG and, when it is clear, flagCH and flagCI. Two marker bits sit at fixed places in
     * the sequence.
     */
    private void readExtra(BitStream stream) {
        subType = stream.readBits(2);
        if (subType == 0 || subType == 1) {
            flagBS = stream.readBoolean();
            if (!flagBS) {
                flagBT = stream.readBoolean();
                flagBU = stream.readBoolean();
                flagBV = stream.readBoolean();
                flagBW = stream.readBoolean();
                flagBX = stream.readBoolean();
                flagBY = stream.readBoolean();
            } 
            flagBZ = stream.readBoolean();
            if (!flagBZ) {
                flagB0 = stream.readBoolean();
                flagB1 = stream.readBoolean();
                flagB2 = stream.readBoolean();
                flagB3 = stream.readBoolean();
            } 
            marker = stream.readBoolean();
            flagB4 = stream.readBoolean();
            if (!flagB4) {
                flagB5 = stream.readBoolean();
                flagB6 = stream.readBoolean();
                flagB7 = stream.readBoolean();
                flagB8 = stream.readBoolean();
            } 
            flagB9 = stream.readBoolean();
            if (!flagB9) {
                flagCA = stream.readBoolean();
                flagCB = stream.readBoolean();
                flagCC = stream.readBoolean();
                flagCD = stream.readBoolean();
                flagCE = stream.readBoolean();
                flagCF = stream.readBoolean();
            } 
            marker = stream.readBoolean();
            if (subType == 1) {
                flagCG = stream.readBoolean();
                if (!flagCG) {
                    flagCH = stream.readBoolean();
                    flagCI = stream.readBoolean();
                }
            }
        }
    }
    
    /**
     * Emits fields in exactly the order readFrom consumes them, under the same conditions, so a
     * header read and written back keeps its layout; every marker position is written as 1. Each
     * field is written at a fixed width, so its value must fit, for example width and height at
     * most 8191 in 13 bits.
     */
    public void writeTo(BitStream stream) {
        stream.writeInt32(288 + profileIndex);
        stream.writeBoolean(flagB);
        // Written as stored; after readFrom it is never 0.
        stream.writeBitsValue(depthCode, 8);
        stream.writeBoolean(hasScale);
        if (hasScale) {
            stream.writeBitsValue(scaleCode, 4);
            stream.writeBitsValue(scaleExtra, 3);
        }
        stream.writeBitsValue(levelCode, 4);
        if (levelCode == 15) {
            stream.writeBitsValue(levelExtra, 8);
            stream.writeBitsValue(this.levelExtra2, 8);
        }
        stream.writeBoolean(hasMotion);
        if (hasMotion) {
            stream.writeBitsValue(motionType, 2);
            stream.writeBoolean(motionFlagL);
            stream.writeBoolean(motionFlagM);
            if (motionFlagM) {
                stream.writeBitsValue(motionSizeN, 15);
                stream.writeBoolean(true);
                stream.writeBitsValue(motionSizeO, 15);
                stream.writeBoolean(true);
                stream.writeBitsValue(motionSizeP, 15);
                stream.writeBoolean(true);
                stream.writeBitsValue(motionSizeQ, 3);
                stream.writeBitsValue(motionSizeR, 11);
                stream.writeBoolean(true);
                stream.writeBitsValue(motionSizeS, 15);
                stream.writeBoolean(true);
            }
        }
        stream.writeBitsValue(frameType, 2);
        if (frameType == 3 && scaleCode != 1)
            stream.writeBitsValue(frameExtra, 4);
        stream.writeBoolean(true);
        stream.writeBitsValue(frameRateCode, 16);
        stream.writeBoolean(true);
        stream.writeBoolean(hasRegion);
        if (hasRegion) {
            // Recomputed from the current frameRateCode, so regionBits keeps the width it was read
            // with only if frameRateCode has not changed since.
            int bits = bitsFor(frameRateCode);
            stream.writeBitsValue(regionBits, bits);
        }
        if (frameType != 2) {
            if (frameType == 0) {
                stream.writeBoolean(true);
                stream.writeBitsValue(width, 13);
                stream.writeBoolean(true);
                stream.writeBitsValue(height, 13);
                stream.writeBoolean(true);
            }
            stream.writeBoolean(flagAA);
            stream.writeBoolean(flagAB);
            // modeCode must be 0 or 1 when scaleCode is 1, since only one bit is written then.
            if (scaleCode == 1)
                stream.writeBitsValue(modeCode, 1);
            else
                stream.writeBitsValue(modeCode, 2);
            if (modeCode == 1 || modeCode == 2) {
                if (modeCode != 2) {
                    stream.writeBitsValue(rectA, 13);
                    stream.writeBoolean(true);
                    stream.writeBitsValue(rectB, 13);
                    stream.writeBoolean(true);
                    stream.writeBitsValue(rectC, 13);
                    stream.writeBoolean(true);
                    stream.writeBitsValue(rectD, 13);
                    stream.writeBoolean(true);
                }
                stream.writeBitsValue(quantSize, 6);
                stream.writeBitsValue(quantShift, 2);
                stream.writeBoolean(flagAJ);
                if (modeCode != 2)
                    stream.writeBoolean(flagAK);
            }
            if (frameType != 0 && scaleCode != 1)
                stream.writeBoolean(flagAL);
            stream.writeBoolean(hasTable);
            if (hasTable) {
                stream.writeBitsValue(tableBitsA, 4);
                stream.writeBitsValue(tableBitsB, 4);
            }
            if (frameType == 3) {
                stream.writeBoolean(flagAP);
                stream.writeBoolean(flagAQ);
                stream.writeBoolean(flagAR);
            }
            stream.writeBoolean(hasMatrix);
            if (hasMatrix) {
                stream.writeBoolean(hasMatrixA);
                if (hasMatrixA)
                    for (int index = 0; index < 64; index++)
                        stream.writeBitsValue(matrixA[index], 8);
                stream.writeBoolean(hasMatrixB);
                if (hasMatrixB)
                    for (int index = 0; index < 64; index++)
                        stream.writeBitsValue(matrixB[index], 8);
                // Writes the same single flag pair and arrays componentCount times, matching the
                // read loop.
                if (frameType == 3)
                    for (int index = 0; index < componentCount; index++) {
                        stream.writeBoolean(hasComponentA);
                        if (hasComponentA)
                            for (int subIndex = 0; subIndex < 64; subIndex++)
                                stream.writeBitsValue(componentMatrixA[subIndex], 8);
                        stream.writeBoolean(hasComponentB);
                        if (hasComponentB)
                            for (int subIndex = 0; subIndex < 64; subIndex++)
                                stream.writeBitsValue(componentMatrixB[subIndex], 8);
                    }
            }
            if (scaleCode != 1)
                stream.writeBoolean(flagA2);
            stream.writeBoolean(skipExtra);
            // writeExtra runs only when skipExtra is false, matching readExtra.
            if (!skipExtra)
                writeExtra(stream);
            stream.writeBoolean(flagA4);
            stream.writeBoolean(flagA5);
            if (flagA5)
                stream.writeBoolean(flagA6);
            if (scaleCode != 1) {
                stream.writeBoolean(flagA7);
                if (flagA7) {
                    stream.writeBitsValue(extraBits, 2);
                    stream.writeBoolean(flagA9);
                }
                stream.writeBoolean(flagBA);
            }
            stream.writeBoolean(hasBlock);
            if (hasBlock) {
                stream.writeBoolean(flagBC);
                stream.writeBitsValue(blockSize, 4);
                stream.writeBoolean(flagBE);
                stream.writeBitsValue(blockBitsF, 5);
                stream.writeBitsValue(blockBitsG, 5);
                stream.writeBitsValue(blockBitsH, 5);
                stream.writeBitsValue(blockBitsI, 5);
                stream.writeBoolean(flagBJ);
                if (frameType == 1 && !flagBC) {
                    stream.writeBoolean(flagBK);
                    stream.writeBoolean(flagBL);
                    stream.writeBitsValue(tableM, 5);
                    stream.writeBitsValue(tableN, 5);
                    stream.writeBitsValue(tableO, 5);
                    stream.writeBitsValue(tableP, 5);
                }
            }
        } else {
            if (scaleCode != 1) {
                stream.writeBoolean(hasBlock);
                if (hasBlock) {
                    stream.writeBitsValue(tableM, 5);
                    stream.writeBitsValue(tableN, 5);
                    stream.writeBitsValue(tableO, 5);
                    stream.writeBitsValue(tableP, 5);
                }
            }
            stream.writeBoolean(flagA4);
        }
    }
    
    /**
     * Writes subType and then, for subType 0 or 1, the same flag groups readExtra reads, with 1 in
     * both marker positions.
     */
    private void writeExtra(BitStream stream) {
        stream.writeBitsValue(subType, 2);
        if (subType == 0 || subType == 1) {
            stream.writeBoolean(flagBS);
            if (!flagBS) {
                stream.writeBoolean(flagBT);
                stream.writeBoolean(flagBU);
                stream.writeBoolean(flagBV);
                stream.writeBoolean(flagBW);
                stream.writeBoolean(flagBX);
                stream.writeBoolean(flagBY);
            }
            stream.writeBoolean(flagBZ);
            if (!flagBZ) {
                stream.writeBoolean(flagB0);
                stream.writeBoolean(flagB1);
                stream.writeBoolean(flagB2);
                stream.writeBoolean(flagB3);
            }
            stream.writeBoolean(true);
            stream.writeBoolean(flagB4);
            if (!flagB4) {
                stream.writeBoolean(flagB5);
                stream.writeBoolean(flagB6);
                stream.writeBoolean(flagB7);
                stream.writeBoolean(flagB8);
            }
            stream.writeBoolean(flagB9);
            if (!flagB9) {
                stream.writeBoolean(flagCA);
                stream.writeBoolean(flagCB);
                stream.writeBoolean(flagCC);
                stream.writeBoolean(flagCD);
                stream.writeBoolean(flagCE);
                stream.writeBoolean(flagCF);
            }
            stream.writeBoolean(true);
            if (subType == 1) {
                stream.writeBoolean(flagCG);
                if (!flagCG) {
                    stream.writeBoolean(flagCH);
                    stream.writeBoolean(flagCI);
                }
            }
        }
    }
    
    /**
     * Width and height as last read; both are 0 for an unread instance and for headers whose
     * frameType is not 0.
     */
    public Dimension getDimension() {
        return new Dimension(width, height);
    }
    
    /**
     * Adds the width of each field writeTo would emit under the current state and returns the
     * total rounded up to whole bytes. A minimal header (no scale, levelCode under 15, no motion,
     * no region, frameType 2) sums 42+4+1+2+19+1 = 69 bits, and (69+7)/8 = 9 bytes.
     */
    public int getBitLength() {
        int bitLength = 0;
        // Leading 32-bit word, flagB, 8-bit depthCode and the hasScale flag: 32+1+8+1.
        bitLength += 42;
        if (hasScale)
            bitLength += 7;
        bitLength += 4;
        if (levelCode == 15)
            bitLength += 16;
        bitLength++;
        if (hasMotion) {
            // motionType (2 bits), motionFlagL and motionFlagM.
            bitLength += 4;
            if (motionFlagM)
                bitLength += 79;
        }
        bitLength += 2;
        if (frameType == 3 && scaleCode != 1)
            bitLength += 4;
        // Marker, 16-bit frameRateCode, marker and hasRegion: 1+16+1+1.
        bitLength += 19;
        if (hasRegion) {
            bitLength += bitsFor(frameRateCode);
        }
        if (frameType != 2) {
            // Marker, 13-bit width, marker, 13-bit height, marker: 29 bits.
            if (frameType == 0)
                bitLength += 29;
            // flagAA and flagAB.
            bitLength += 2;
            if (scaleCode == 1)
                bitLength++;
            else
                bitLength += 2;
            if (modeCode == 1 || modeCode == 2) {
                // Four 13-bit rectangle values, each with its marker: 4*14 = 56.
                if (modeCode != 2)
                    bitLength += 56;
                // quantSize (6), quantShift (2) and flagAJ.
                bitLength += 9;
                if (modeCode != 2)
                    bitLength++;
            }
            if (frameType != 0 && scaleCode != 1)
                bitLength++;
            bitLength++;
            if (hasTable) {
                bitLength += 4;
                bitLength += 4;
            }
            if (frameType == 3)
                bitLength += 3;
            bitLength++;
            if (hasMatrix) {
                bitLength++;
                // Sixty-four entries of 8 bits each, 512 bits per matrix.
                if (hasMatrixA)
                    bitLength += 512;
                bitLength++;
                if (hasMatrixB)
                    bitLength += 512;
                if (frameType == 3)
                    for (int subIndex = 0; subIndex < componentCount; subIndex++) {
                        bitLength++;
                        if (hasComponentA)
                            bitLength += 512;
                        bitLength++;
                        if (hasComponentB)
                            bitLength += 512;
                    }
            }
            if (scaleCode != 1)
                bitLength++;
            bitLength++;
            if (!skipExtra) {
                bitLength += getExtraBitLength();
            }
            // flagA4 and flagA5.
            bitLength += 2;
            if (flagA5)
                bitLength++;
            if (scaleCode != 1) {
                bitLength++;
                // extraBits (2) and flagA9.
                if (flagA7)
                    bitLength += 3;
                bitLength++;
            }
            bitLength++;
            if (hasBlock) {
                // flagBC, 4-bit blockSize, flagBE, four 5-bit values and flagBJ: 1+4+1+20+1.
                bitLength += 27;
                // flagBK, flagBL and four 5-bit table values: 2+20.
                if (frameType == 1 && !flagBC)
                    bitLength += 22;
            }
        } else {
            if (scaleCode != 1) {
                bitLength++;
                if (hasBlock)
                    bitLength += 20;
            }
            bitLength++;
        }
        // Rounds up, so 70 bits becomes 9 bytes and 72 bits stays 9.
        return (bitLength + 7) / 8;
    }
    
    /**
     * Counts the bits writeExtra emits: 2 for subType, then for subType 0 or 1 each group's
     * leading flag plus its followers when that flag is clear; the += 2 covers the first marker
     * and flagB4, and the later single bit the second marker. Fully expanded subType 1 gives
     * 2+7+5+6+7+1+3 = 31 bits.
     */
    private int getExtraBitLength() {
        int bitLength = 2;
        if (subType == 0 || subType == 1) {
            bitLength++;
            if (!flagBS)
                bitLength += 6;
            bitLength++;
            if (!flagBZ)
                bitLength += 4;
            bitLength += 2;
            if (!flagB4)
                bitLength += 4;
            bitLength++;
            if (!flagB9)
                bitLength += 6;
            bitLength++;
            if (subType == 1) {
                bitLength++;
                if (!flagCG)
                    bitLength += 2;
            }
        }
        return bitLength;
    }
    
    /**
     * Finds the smallest bit count whose range exceeds value, which is the position of its highest
     * set bit plus one: 0 gives 0, 1 gives 1, 255 gives 8, 256 gives 9. A frameRateCode read from
     * its 16 bits gives at most 16.
     */
    private int bitsFor(int value) {
        int bits;
        for (bits = 0; 1 << bits <= value; bits++);
        return bits;
    }
}
