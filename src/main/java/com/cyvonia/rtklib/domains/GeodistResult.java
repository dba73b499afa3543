package com.cyvonia.rtklib.domains;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 几何距离和方向向量
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GeodistResult {

    /**
     * 几何距离 (m)
     */
    private double distance;

    /**
     * 接收站指向卫星的单位向量
     */
    private double[] vec;
}
