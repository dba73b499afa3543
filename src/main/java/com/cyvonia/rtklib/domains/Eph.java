package com.cyvonia.rtklib.domains;

import com.sun.jna.Structure;

/**
 * GPS/Galileo/北斗/QZSS 广播星历
 */
@Structure.FieldOrder({"sat", "toe", "toc", "A", "e", "i0", "OMG0", "omg", "M0", "deln", "OMGd", "idot",
        "crc", "crs", "cuc", "cus", "cic", "cis", "toes", "f0", "f1", "f2", "ura"})
public class Eph extends Structure {

    /**
     * 卫星号
     */
    public int sat;

    /**
     * 星历参考时间
     */
    public Gtime toe;

    /**
     * 钟差参考时间
     */
    public Gtime toc;

    /**
     * 轨道长半轴 (m)
     */
    public double A;

    /**
     * 偏心率
     */
    public double e;

    /**
     * 参考时刻轨道倾角 (rad)
     */
    public double i0;

    /**
     * 升交点经度 (rad)
     */
    public double OMG0;

    /**
     * 近地点角距 (rad)
     */
    public double omg;

    /**
     * 参考时刻平近点角 (rad)
     */
    public double M0;

    /**
     * 平均角速度改正数 (rad/s)
     */
    public double deln;

    /**
     * 升交点赤经变化率 (rad/s)
     */
    public double OMGd;

    /**
     * 轨道倾角变化率 (rad/s)
     */
    public double idot;

    /**
     * 轨道半径余弦调和改正项 (m)
     */
    public double crc;

    /**
     * 轨道半径正弦调和改正项 (m)
     */
    public double crs;

    /**
     * 纬度幅角余弦调和改正项 (rad)
     */
    public double cuc;

    /**
     * 纬度幅角正弦调和改正项 (rad)
     */
    public double cus;

    /**
     * 轨道倾角余弦调和改正项 (rad)
     */
    public double cic;

    /**
     * 轨道倾角正弦调和改正项 (rad)
     */
    public double cis;

    /**
     * 星历参考时间的周内秒 (s)
     */
    public double toes;

    /**
     * 卫星钟差 (s)
     */
    public double f0;

    /**
     * 卫星钟速 (s/s)
     */
    public double f1;

    /**
     * 卫星钟漂 (s/s^2)
     */
    public double f2;

    /**
     * 用户测距精度 (m)
     */
    public double ura;
}
