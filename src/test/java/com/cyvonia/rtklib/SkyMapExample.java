/*
 * Starts the Spring context over the rtklib package from the command line. It prints the GPS
 * record nearest a given time from an ephemeris directory, then prints one sky-map entry per
 * satellite from a single ephemeris file, as seen from an ECEF receiver position.
 */
package com.cyvonia.rtklib;

import com.cyvonia.rtklib.services.SatService;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例：打印最近的GPS星历记录和天空图。
 * 参数：星历目录 星历文件 时间(yyyy-MM-dd HH:mm:ss, 北京时间) 接收机ECEF坐标 x y z (m)
 */
public class SkyMapExample {

    /**
     * 入口
     */
    public static void main(String[] args) throws ParseException {
        // Try-with-resources closes the context once both results are printed.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.cyvonia.rtklib")) {
            SatService satService = context.getBean(SatService.class);
            Date date = DateUtils.parseDate(args[2], "yyyy-MM-dd HH:mm:ss");
            double[] rr = {Double.parseDouble(args[3]), Double.parseDouble(args[4]), Double.parseDouble(args[5])};
            System.out.println(satService.readLastBrdc(date, "G", args[0]));
            satService.getSkyMap(date, new File(args[1]), rr).forEach(System.out::println);
        }
    }
}
