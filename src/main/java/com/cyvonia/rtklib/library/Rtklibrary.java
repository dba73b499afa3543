package com.cyvonia.rtklib.library;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.cyvonia.rtklib.domains.DoubleArrayByReference;
import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.StringByReference;

/**
 * JNA binding to the native library "rtklib". JNA binds each method by name, so method names and
 * parameter order must match the exported C functions. The library is loaded when this interface
 * is first initialised, so a missing library fails on first use of any field.
 */
public interface Rtklibrary extends Library {

    /**
     * 操作系统名
     */
    String os = System.getProperty("os.name");

    /**
     * 是否windows系统
     */
    boolean isWindowOs = os != null && os.startsWith("Windows");

    /**
     * 单例
     */
    Rtklibrary INSTANCE = Native.load("rtklib", Rtklibrary.class);

    /**
     * This is a second handle wrapped by Native.synchronizedLibrary, so every call through it runs
     * under one lock. INSTANCE has no such lock. Both handles load the same library.
     */
    Rtklibrary INSTANTCES = (Rtklibrary) Native.synchronizedLibrary(Native.load("rtklib", Rtklibrary.class));

    /**
     * 时间字符串转换为Gtime
     *
     * @param str    星历卫星时间字符串
     * @param i      起始位置
     * @param n      字符数
     * @param gtime  转换结果
     * @return 执行状态
     */
    int str2time(String str, int i, int n, Gtime gtime);

    /**
     * 时间转字符串
     * @param gtime 时间
     * @param s 结果字符
     * @param n  小数位数
     */
    void time2str(Gtime gtime, StringByReference s, int n);

    /**
     * 广播星历解码
     *
     * @param ver  版本
     * @param sat  卫星标识码
     * @param gTime 星历时间
     * @param data  原始星历切片参数
     * @param eph   转换好的星历
     * @return 执行状态
     */
    int decode_eph(double ver, int sat, Gtime gTime, double data[], Eph eph);

    /**
     * t时刻的星历转换为卫星的位置、速度和时间差
     * @param tt  t时刻
     * @param eph 星历
     * @param rs  卫星位置和速度 {x,y,z + vx,vy,vz}(m m/s)
     * @param dts 卫星时间差偏移量 {bias,drift} (s|s/s)
     * @param var 卫星位置和时间的误差
     */
    void eph2pos(Gtime tt, Eph eph, DoubleArrayByReference rs, DoubleByReference dts, DoubleByReference var);

    //============================ 格洛纳斯 =========================================

    /**
     * 格洛纳斯广播星历解码
     *
     * @param ver   版本
     * @param sat   卫星标识码
     * @param gTime 星历时间
     * @param data  原始星历切片参数
     * @param geph  转换好的格洛纳斯星历
     * @return 执行状态
     */
    int decode_geph(double ver, int sat, Gtime gTime, double data[], Geph geph);

    /**
     * t时刻的星历转换为格洛纳斯卫星的位置、速度和时间差
     * @param tt  t时刻
     * @param geph 格洛纳斯星历
     * @param rs  卫星位置和速度 {x,y,z + vx,vy,vz}(m m/s)
     * @param dts 卫星时间差偏移量 {bias,drift} (s|s/s)
     * @param var 卫星位置和时间的误差
     */
    void geph2pos(Gtime tt, Geph geph, DoubleArrayByReference rs, DoubleByReference dts, DoubleByReference var);

    //==========================  接收器通用方法  =====================================

    /**
     * 计算站和卫星之间的几何距离和线性距离
     *
     * @param rs  卫星的ECEF坐标(数组)
     * @param rr  接受者的ECEF坐标(数组)
     * @param vec 方向量向量
     * @return 距离
     */
    double geodist(DoubleArrayByReference rs, DoubleArrayByReference rr, DoubleArrayByReference vec);

    /**
     * 计算卫星相对接收者位置的方位角
     *
     * @param pos 接收器位置 {lat,lon,h} (rad|m)
     * @param vec 方向向量
     * @param azel 方位角-高度角 {方位角,高度角} (rad)
     */
    double satazel(DoubleArrayByReference pos, DoubleArrayByReference vec, DoubleArrayByReference azel);

    //==========================  位置解决方法  =====================================

    /**
     * 卫星编号转为系统编号
     *
     * @param sat  卫星标识码
     * @param prn  卫星系统标识码
     * @return 卫星系统 (SYS_???)
     */
    int satsys(int sat, IntByReference prn);

    /**
     * 卫星ID转卫星号
     * @param id 卫星ID
     * @return 卫星号
     */
    int satid2no(String id);

    /**
     * 系统编号转卫星系统代码
     *
     * @param sat 卫星标识码
     * @param id  卫星系统标识码
     */
    void satno2id(int sat, StringByReference id);

}
