/*
 * Gives native calls a raw buffer of doubles: the caller sizes it in bytes, fills it with
 * setValue, passes it, then reads back every whole double with getValues.
 */
package com.cyvonia.rtklib.domains;

import com.sun.jna.Memory;
import com.sun.jna.ptr.ByReference;

/**
 * 传给原生库的double数组缓冲区
 */
public class DoubleArrayByReference extends ByReference {

    /**
     * JNA映射参数类型时所需的无参构造
     */
    public DoubleArrayByReference() {
        // Eight bytes by default, room for exactly one double.
        this(Double.BYTES);
    }

    /**
     * @param dataSize 缓冲区字节数
     */
    public DoubleArrayByReference(int dataSize) {
        super(dataSize);
    }

    /**
     * 写入数组
     */
    public void setValue(double[] values) {
        getPointer().write(0, values, 0, values.length);
    }

    /**
     * 读出缓冲区中的全部double
     */
    public double[] getValues() {
        // Integer division drops any partial tail, so a 20-byte buffer reads back as 2 doubles.
        return getPointer().getDoubleArray(0, (int) (((Memory) getPointer()).size() / Double.BYTES));
    }
}
