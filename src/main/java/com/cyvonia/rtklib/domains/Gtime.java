package com.cyvonia.rtklib.domains;

import com.sun.jna.Structure;

/**
 * 原生库的时间结构
 */
@Structure.FieldOrder({"time", "sec"})
public class Gtime extends Structure {

    /**
     * 自1970-01-01起的整秒数 (time_t)
     */
    public long time;

    /**
     * 不足一秒的部分 (s)
     */
    public double sec;
}
