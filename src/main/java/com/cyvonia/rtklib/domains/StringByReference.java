/*
 * Holds a buffer that a native call fills with a NUL-terminated string, which getValue reads back;
 * the caller chooses the byte size.
 */
package com.cyvonia.rtklib.domains;

import com.sun.jna.ptr.ByReference;

/**
 * 由原生库写入字符串的缓冲区
 */
public class StringByReference extends ByReference {

    /**
     * JNA映射参数类型时所需的无参构造
     */
    public StringByReference() {
        // One byte holds only the terminator.
        this(1);
    }

    /**
     * @param dataSize 缓冲区字节数
     */
    public StringByReference(int dataSize) {
        super(dataSize);
    }

    /**
     * 读出原生库写入的以NUL结尾的字符串
     */
    public String getValue() {
        return getPointer().getString(0);
    }
}
