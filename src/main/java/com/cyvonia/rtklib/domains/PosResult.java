package com.cyvonia.rtklib.domains;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 卫星位置和时间的误差
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PosResult {

    /**
     * 卫星位置 {x,y,z} (m)
     */
    private double[] rs;

    /**
     * 卫星钟差 (s)
     */
    private double dts;

    /**
     * 卫星位置和时间的误差方差 (m^2)
     */
    private double var;
}
