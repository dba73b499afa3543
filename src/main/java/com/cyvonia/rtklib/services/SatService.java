package com.cyvonia.rtklib.services;

import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.GeodistResult;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.PosResult;
import com.cyvonia.rtklib.domains.Sat;
import com.cyvonia.rtklib.vos.SkyVo;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Reads broadcast ephemeris text files and turns their records into positions and sky angles. The
 * rest of the operations match RtklibService one for one.
 */
public interface SatService {

    /**
     * 读取星历文件
     *
     * @param date 时间
     * @param satType 卫星类型
     * @param brdcPath 星历路径
     * @return 卫星轨道
     */
    Sat readLastBrdc(Date date, String satType, String brdcPath);

    /**
     * 读取星历文件
     *
     * @param dateStr 时间
     * @param satType 卫星类型
     * @param brdcPath 星历路径
     * @return 卫星轨道
     */
    Sat readLastBrdc(String dateStr, String satType, String brdcPath);


    /**
     * 时间字符串转Gtime
     * @param date 时间字符串
     * @return 时间
     */
    Gtime str2time(String date);

    /**
     * 广播星历解码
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
     * 广播星历转卫星位置
     * @param gtime 时间
     * @param eph 转换好的星历
     * @return 卫星位置和时间的误差
     */
    PosResult eph2pos(Gtime gtime, Eph eph);

    /**
     * 获取卫星号
     * @param prn 卫星型号
     * @return 卫星号
     */
    int satid2no(String prn);

    /**
     * 计算卫星到接收站之间的几何距离
     * @param rs 卫星坐标
     * @param rr 观测点坐标
     * @return 几何距离和方向向量
     */
    GeodistResult geodist(double[] rs, double[] rr);

    /**
     * 计算卫星的方位角和仰角
     * @param pos 接收机位置 {lat,lon,h} (rad|m)
     * @param vec 方向向量
     * @return 卫星方位角和仰角
     */
    double[] satazel(double[] pos, double[] vec);

    /**
     * 读取星历文件
     *
     * @param date     时间
     * @param brdcFile 星历文件
     * @return 卫星轨道
     */
    List<Sat> readLastBrdcs(Date date, File brdcFile);

    /**
     * Gives one entry per satellite chosen by readLastBrdcs for the given time. rr is the receiver
     * position passed on to geodist.
     */
    List<SkyVo> getSkyMap(Date date, File brdcFile, double[] rr);
}
