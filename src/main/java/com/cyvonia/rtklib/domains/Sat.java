package com.cyvonia.rtklib.domains;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 星历文件中的一条卫星记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Sat {

    /**
     * 卫星类型 (G/R/E/C)
     */
    private String type;

    /**
     * 星历文件版本
     */
    private double version;

    /**
     * 卫星号 (satid2no)
     */
    private int index;

    /**
     * 文件中的卫星PRN
     */
    private int originIndex;

    /**
     * 星历时间 (如 2020 01 15 08 00 00)
     */
    private String date;

    /**
     * 星历时间数字 (如 20200115080000)
     */
    private long longDate;

    /**
     * 原始星历参数
     */
    private double[] data;
}
