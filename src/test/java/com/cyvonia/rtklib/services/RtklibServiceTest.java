/*
 * Checks RtklibService and the raw native bindings against known values: time string round trips,
 * satellite numbering per constellation, orbit radii and clock offset from broadcast ephemerides,
 * GLONASS propagation, geometric distance and azimuth/elevation. One Spring context is built
 * before all tests. The records nearest 2020-01-15 16:00 in the sample navigation file go into a
 * shared list, which the ephemeris tests search by id.
 */
package com.cyvonia.rtklib.services;

import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.GeodistResult;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.PosResult;
import com.cyvonia.rtklib.domains.Sat;
import com.cyvonia.rtklib.domains.StringByReference;
import com.cyvonia.rtklib.enums.ConstellationEnum;
import com.cyvonia.rtklib.library.Rtklibrary;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RtklibServiceTest {

    private static RtklibService rtklibService;

    private static List<Sat> sats;

    @BeforeAll
    static void setUp() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.cyvonia.rtklib");
        rtklibService = context.getBean(RtklibService.class);
        sats = context.getBean(SatService.class).readLastBrdcs(DateUtils.parseDate("2020-01-15 16:00:00", "yyyy-MM-dd HH:mm:ss"),
                new File("src/test/resources/brdc/2020/brdc0150.20p"));
    }

    /**
     * Ids join the type with the unpadded PRN, so G05 is looked up as "G5"; an absent id throws
     * NoSuchElementException.
     */
    private static Sat sat(String id) {
        return sats.stream().filter(s -> id.equals(s.getType() + s.getOriginIndex())).findFirst().orElseThrow();
    }

    private static double norm(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    @Test
    void str2timeThenTime2str() {
        Gtime gtime = rtklibService.str2time("2020 01 15 08 00 00");
        // 1579075200 is 2020-01-01 00:00 UTC (1577836800) plus 14 days and 8 hours, so the string
        // is read with no zone shift.
        assertEquals(1579075200L, gtime.time);
        assertEquals("2020/01/15 08:00:00.00", rtklibService.time2str(gtime));
    }

    @Test
    void satelliteNumbersOfEachSystem() {
        String[] ids = {"C01", "G05", "R07", "E11", "J01", "S20"};
        ConstellationEnum[] systems = {ConstellationEnum.BDS, ConstellationEnum.GPS, ConstellationEnum.GLO,
                ConstellationEnum.GAL, ConstellationEnum.QZS, ConstellationEnum.SBS};
        for (int i = 0; i < ids.length; i++) {
            int no = rtklibService.satid2no(ids[i]);
            assertTrue(no > 0, ids[i]);
            // Eight bytes fit a three-character id plus its terminator.
            StringByReference id = new StringByReference(8);
            Rtklibrary.INSTANCE.satno2id(no, id);
            assertEquals(ids[i], id.getValue());
            assertEquals(systems[i].getValue(), Rtklibrary.INSTANCE.satsys(no, new IntByReference()), ids[i]);
        }
        // An unknown system letter and an out-of-range PRN both map to 0, and satellite 0 has no
        // system.
        assertEquals(0, rtklibService.satid2no("X01"));
        assertEquals(0, rtklibService.satid2no("G99"));
        assertEquals(ConstellationEnum.UNKNOWN.getValue(), Rtklibrary.INSTANCE.satsys(0, new IntByReference()));
    }

    @Test
    void ephemerisOrbitRadii() {
        String[] ids = {"G5", "E11", "C11", "C1"};
        // Nominal orbit radii in metres for GPS, Galileo, BeiDou MEO and BeiDou GEO, each checked
        // within 200 km.
        double[] radii = {26560e3, 29600e3, 27906e3, 42164e3};
        for (int i = 0; i < ids.length; i++) {
            Sat sat = sat(ids[i]);
            Gtime gtime = rtklibService.str2time(sat.getDate());
            Eph eph = rtklibService.decodeEph(sat, gtime);
            // 样例中每条星历的Toe都等于其历元
            assertEquals(gtime.time, eph.toe.time, ids[i]);
            PosResult pos = rtklibService.eph2pos(gtime, eph);
            assertEquals(radii[i], norm(pos.getRs()), 200e3, ids[i]);
            // Evaluated at its own epoch, the clock offset must match the first raw record value
            // within 1e-7 s.
            assertEquals(sat.getData()[0], pos.getDts(), 1e-7, ids[i]);
            if ("C1".equals(ids[i])) {
                // 北斗GEO卫星位于赤道上空
                assertTrue(Math.abs(pos.getRs()[2]) < norm(pos.getRs()) * Math.sin(Math.toRadians(1)));
            }
        }
    }

    @Test
    void glonassMovesAlongItsVelocity() {
        Sat sat = sat("R7");
        Gtime toe = rtklibService.str2time(sat.getDate());
        Geph geph = rtklibService.decodeGeph(sat, toe);
        double[] data = sat.getData();
        // Raw values at indices 3, 7 and 11 are x, y, z in km, so at Toe the computed position
        // must equal them in metres within 1 mm.
        assertArrayEquals(new double[]{data[3] * 1e3, data[7] * 1e3, data[11] * 1e3}, rtklibService.geph2pos(toe, geph).getRs(), 1e-3);
        Gtime later = rtklibService.str2time(sat.getDate());
        later.time += 10;
        PosResult pos = rtklibService.geph2pos(later, geph);
        for (int k = 0; k < 3; k++) {
            // Velocity sits one slot after each coordinate (stride 4), so 10 s later each axis is
            // checked against p + 10·v in metres, within 50 m.
            assertEquals(data[3 + 4 * k] * 1e3 + data[4 + 4 * k] * 1e3 * 10, pos.getRs()[k], 50);
        }
        assertEquals(data[0], pos.getDts(), 1e-12);
        assertEquals(25, pos.getVar());
    }

    @Test
    void geodist() {
        GeodistResult result = rtklibService.geodist(new double[]{6381137, 4000, 0}, new double[]{6378137, 0, 0});
        // The receiver sits on the x axis at the WGS84 radius, and the satellite is 3000 m farther
        // out and 4000 m along y. This 3-4-5 triangle gives 5000 m and the unit vector (0.6, 0.8,
        // 0).
        assertEquals(5000, result.getDistance(), 1e-6);
        assertArrayEquals(new double[]{0.6, 0.8, 0}, result.getVec(), 1e-12);
    }

    @Test
    void satazelStraightAboveAndEast() {
        double lat = 0.5;
        double lon = 2.0;
        double[] up = {Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
        // At latitude 0.5 rad and longitude 2.0 rad, the local up direction must give elevation
        // π/2 in element 1 of the result.
        assertEquals(Math.PI / 2, rtklibService.satazel(new double[]{lat, lon, 0}, up)[1], 1e-9);
        double[] east = {-Math.sin(lon), Math.cos(lon), 0};
        // The local east direction gives azimuth π/2 then elevation 0.
        assertArrayEquals(new double[]{Math.PI / 2, 0}, rtklibService.satazel(new double[]{lat, lon, 0}, east), 1e-9);
    }
}
