/*
 * Numbers the satellite systems with fixed int codes, from 0 for UNKNOWN up to 6 for SBS.
 */
package com.cyvonia.rtklib.enums;

public enum ConstellationEnum {
    UNKNOWN(0),
    BDS(1),
    GPS(2),
    GLO(3),
    GAL(4),
    QZS(5),
    SBS(6);

    private int value;

    public int getValue() {
        return value;
    }

    ConstellationEnum(int value) {
        this.value = value;
    }
}
