package com.cyvonia.rtklib.domains;

import com.sun.jna.Structure;

/**
 * 格洛纳斯广播星历
 */
@Structure.FieldOrder({"sat", "toe", "pos", "vel", "acc", "taun", "gamn"})
public class Geph extends Structure {

    /**
     * 卫星号
     */
    public int sat;

    /**
     * 星历参考时间
     */
    public Gtime toe;

    /**
     * 卫星位置 (ECEF, m)
     */
    public double[] pos = new double[3];

    /**
     * 卫星速度 (ECEF, m/s)
     */
    public double[] vel = new double[3];

    /**
     * 日月摄动加速度 (ECEF, m/s^2)
     */
    public double[] acc = new double[3];

    /**
     * 卫星钟差 -TauN (s)
     */
    public double taun;

    /**
     * 相对频率偏差 GammaN
     */
    public double gamn;
}
