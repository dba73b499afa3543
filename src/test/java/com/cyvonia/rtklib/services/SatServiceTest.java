/*
 * Checks SatService record selection and sky maps on the 2020-01-15 sample. readLastBrdc picks one
 * system's record nearest a time from a directory, and readLastBrdcs keeps one record per
 * satellite from a file. getSkyMap turns those records into per-satellite angles sorted by system
 * and number. Missing or header-only files must yield empty sky maps.
 */
package com.cyvonia.rtklib.services;

import com.cyvonia.rtklib.domains.Sat;
import com.cyvonia.rtklib.vos.SkyVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SatServiceTest {

    private static final String BRDC_PATH = "src/test/resources/brdc";

    private static final File BRDC_FILE = new File("src/test/resources/brdc/2020/brdc0150.20p");

    private static SatService satService;

    @BeforeAll
    static void setUp() {
        satService = new AnnotationConfigApplicationContext("com.cyvonia.rtklib").getBean(SatService.class);
    }

    private static Date date(String date) throws Exception {
        return DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    void readLastBrdcPicksNearestRecord() throws Exception {
        // 09:40 lies 20 min before the 10:00 record and 100 min after the 08:00 one, so 10:00
        // wins; at 08:30 the 08:00 record is nearer.
        Sat sat = satService.readLastBrdc("2020-01-15 09:40:00", "G", BRDC_PATH);
        assertEquals("2020 01 15 10 00 00", sat.getDate());
        assertEquals(5, sat.getOriginIndex());
        assertEquals(satService.satid2no("G05"), sat.getIndex());
        assertEquals("2020 01 15 08 00 00", satService.readLastBrdc("2020-01-15 08:30:00", "G", BRDC_PATH).getDate());
        // The Date overload must return a record equal to the one from the string overload.
        assertEquals(sat, satService.readLastBrdc(date("2020-01-15 09:40:00"), "G", BRDC_PATH));
        // A day with no data and a system with no record both give null.
        assertNull(satService.readLastBrdc("2020-01-16 09:40:00", "G", BRDC_PATH));
        assertNull(satService.readLastBrdc("2020-01-15 09:40:00", "J", BRDC_PATH));
    }

    @Test
    void readLastBrdcsOnePerSatellite() throws Exception {
        // At 16:05 each satellite appears once, in this order, and none of the 10 o'clock records
        // is kept.
        List<Sat> sats = satService.readLastBrdcs(date("2020-01-15 16:05:00"), BRDC_FILE);
        assertEquals(List.of("G5", "G12", "E11", "C1", "C11", "R7"),
                sats.stream().map(s -> s.getType() + s.getOriginIndex()).collect(Collectors.toList()));
        assertTrue(sats.stream().noneMatch(s -> s.getDate().startsWith("2020 01 15 10")));
    }

    @Test
    void skyMapOfEachSatellite() throws Exception {
        List<SkyVo> skyMap = satService.getSkyMap(date("2020-01-15 16:05:00"), BRDC_FILE, new double[]{-2148744, 4426641, 4044655});
        // Sorted by system letter then by numeric PRN, so G5 comes before G12.
        assertEquals(List.of("C1", "C11", "E11", "G5", "G12", "R7"),
                skyMap.stream().map(s -> s.getSatType() + s.getIndex()).collect(Collectors.toList()));
        for (SkyVo skyVo : skyMap) {
            // Elevation must lie in [-π/2, π/2] and azimuth in [0, 2π).
            assertTrue(skyVo.getE() >= -Math.PI / 2 && skyVo.getE() <= Math.PI / 2, skyVo.toString());
            assertTrue(skyVo.getAzel() >= 0 && skyVo.getAzel() < 2 * Math.PI, skyVo.toString());
        }
        // 接收机位于R07星历位置(km)正下方的地面上，R07应在天顶
        double[] r7 = {1.200314963790E+04, 1.820449304472E+04, 1.323937051958E+04};
        // r7 is in km, with a norm of about 25510. Scaling by 6371e3 over that norm (about 250)
        // puts the receiver 6371 km from the centre, in metres, on the satellite's line.
        double scale = 6371e3 / Math.sqrt(r7[0] * r7[0] + r7[1] * r7[1] + r7[2] * r7[2]);
        SkyVo zenith = satService.getSkyMap(date("2020-01-15 16:05:00"), BRDC_FILE, new double[]{r7[0] * scale, r7[1] * scale, r7[2] * scale})
                .stream().filter(s -> "R".equals(s.getSatType())).findFirst().orElseThrow();
        assertTrue(zenith.getE() > Math.toRadians(89), zenith.toString());
    }

    @Test
    void skyMapOfMissingOrHeaderOnlyFileIsEmpty(@TempDir Path dir) throws Exception {
        double[] rr = {-2148744, 4426641, 4044655};
        // No file exists at this temporary path.
        assertTrue(satService.getSkyMap(date("2020-01-15 16:05:00"), dir.resolve("brdc0150.20p").toFile(), rr).isEmpty());
        List<String> header = Files.readAllLines(BRDC_FILE.toPath()).subList(0, 4);
        // The copy keeps the first four lines of the sample and inserts a COMMENT line at index 2,
        // giving a five-line header-only file.
        header.add(2, "sample navigation file                                      COMMENT");
        File headerOnly = Files.write(dir.resolve("header.20p"), header).toFile();
        assertTrue(satService.getSkyMap(date("2020-01-15 16:05:00"), headerOnly, rr).isEmpty());
    }
}
