package com.cyvonia.rtklib.services;

import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.GeodistResult;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.PosResult;
import com.cyvonia.rtklib.domains.Sat;

/**
 * Java-facing layer over Rtklibrary. It creates the native out-parameters and returns the results
 * as objects, so callers never handle references.
 */
public interface RtklibService {

    /**
     * 广播星历解码
     *
     * @param sat Sat数据
     * @param gtime 时间
     * @return 星历数据
     */
    Eph decodeEph(Sat sat, Gtime gtime);

    /**
     * 格洛纳斯广播星历解码
     * @param sat Sat数据
     * @param gtime 时间
     * @return 格洛纳斯星历数据
     */
    Geph decodeGeph(Sat sat, Gtime gtime);

    /**
     * 时间字符串转换为Gtime
     *
     * @param date 时间字符串
     * @return 时间
     */
    Gtime str2time(String date);

    /**
     * 广播星历转卫星位置
     *
     * @param gtime 时间
     * @param eph SAT数据
     * @return 卫星位置和时间的误差
     */
    PosResult eph2pos(Gtime gtime, Eph eph);

    /**
     * 广播星历转卫星位置
     *
     * @param gtime 时间
     * @param geph SAT数据
     * @return 卫星位置和时间的误差
     */
    PosResult geph2pos(Gtime gtime, Geph geph);

    /**
     * 时间转字符串
     * @param gtime 时间
     *
     * @return String 时间
     */
    String time2str(Gtime gtime);

    /**
     * 计算卫星到接收站之间的几何距离
     * @param rs 卫星坐标
     * @param rr 观测站坐标
     * @return 几何距离和方向向量
     */
    GeodistResult geodist(double[] rs, double[] rr);

    /**
     * 获取卫星号
     * @param prn 卫星标号（如GPS的G01）
     * @return 卫星号
     */
    int satid2no(String prn);

    /**
     * 计算卫星的方位角和仰角
     * @param pos 接收机位置 {lat,lon,h} (rad|m)
     * @param vec 方向向量
     * @return 卫星方位角和仰角
     */
    double[] satazel(double[] pos, double[] vec);

}
