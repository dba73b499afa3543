/*
 * Holds one satellite's sky position record, with Lombok generating accessors, builder and
 * constructors, and sorts records by satType's first letter, then index.
 */
package com.cyvonia.rtklib.vos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SkyVo implements Comparable<SkyVo> {

    /**
     * 卫星类型
     */
    private String satType;

    /**
     * 卫星id
     */
    private int index;

    /**
     * 俯角
     */
    private double e;

    /**
     * 方位角
     */
    private double azel;

    /**
     * 日期
     */
    private String date;

    @Override
    public int compareTo(SkyVo o) {
        // Only the first character of satType is compared, so "G" sorts before "R" ('G' - 'R' =
        // -11).
        if (this.getSatType().toCharArray()[0] != o.getSatType().toCharArray()[0]) {
            return this.getSatType().toCharArray()[0] - o.getSatType().toCharArray()[0];
        }
        if (this.getIndex() != o.getIndex()) {
            return this.getIndex() - o.getIndex();
        }
        // Same first letter and index count as equal, even if the angles or date differ.
        return 0;
    }
}
