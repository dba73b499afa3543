package com.cyvonia.rtklib.services.impl;

import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.GeodistResult;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.PosResult;
import com.cyvonia.rtklib.domains.Sat;
import com.cyvonia.rtklib.services.RtklibService;
import com.cyvonia.rtklib.services.SatService;
import com.cyvonia.rtklib.utils.DateUtil;
import com.cyvonia.rtklib.vos.SkyVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SatServiceImpl implements SatService {

    private final RtklibService rtklibService;

    /**
     * This and the following overrides pass straight through to RtklibService and share its native
     * library proxy.
     */
    @Override
    public int satid2no(String prn) {
        return rtklibService.satid2no(prn);
    }

    @Override
    public Gtime str2time(String date) {
        return rtklibService.str2time(date);
    }

    @Override
    public Eph decodeEph(Sat sat, Gtime gtime) {
        return rtklibService.decodeEph(sat,gtime);
    }

    @Override
    public Geph decodeGeph(Sat sat, Gtime gtime) {
        return rtklibService.decodeGeph(sat,gtime);
    }

    @Override
    public PosResult eph2pos(Gtime gtime, Eph eph) {
        return rtklibService.eph2pos(gtime,eph);
    }

    @Override
    public GeodistResult geodist(double[] rs, double[] rr) {
        return rtklibService.geodist(rs,rr);
    }

    @Override
    public double[] satazel(double[] pos, double[] vec) {
        return rtklibService.satazel(pos,vec);
    }

    @Override
    public Sat readLastBrdc(Date date, String satType, String brdcPath) {
        // Formats the Date into the pattern the String overload parses back, so both overloads run
        // the same lookup.
        String formatDate = DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
        return readLastBrdc(formatDate, satType, brdcPath);
    }

    @Override
    public Sat readLastBrdc(String dateStr, String satType, String brdcPath) {

        try {
            Date date = DateUtils.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
            // The year directory comes from the first four characters of the input string, while
            // the file name comes from the parsed Date.
            String year = dateStr.substring(0, 4);
            File file = new File(brdcPath + File.separator + year);
            String fileName = getPFileName(date);
            File[] files = file.listFiles();
            // listFiles returns null when the year directory is missing or is not a directory;
            // that case and an empty directory both yield null.
            if(null == files || ArrayUtils.isEmpty(files)) {
                return null;
            }
            File pFile = Arrays.stream(files).filter(s -> s.getName().equals(fileName)).distinct().findFirst().orElse(null);
            if(null == pFile) {
                return null;
            }

            List<String> fileLines = getFileLines(pFile);
            if(CollectionUtils.isEmpty(fileLines)){
                return null;
            }
            String version = Arrays.stream(fileLines.get(0).split(" "))
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList()).get(0);
            List<String> strings = fileLines.subList(4, fileLines.size());
            if(CollectionUtils.isEmpty(strings)){
                return null;
            }

            List<String> satList = getSat(strings);
            List<Sat> sats = convertSatVo(satList, Double.parseDouble(version));
            // The request time becomes a yyyyMMddHHmmss number so it compares directly with each
            // record's longDate.
            return getApproximate(sats, Long.parseLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")), satType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Sat getApproximate(List<Sat> sats, long date, String satType) {
        List<Sat> satList = sats.stream()
                .filter(s -> StringUtils.equals(satType,s.getType()))
                .collect(Collectors.toList());
        if(satList.isEmpty()){
            return null;
        }
        if(satList.size() == 1){
            return satList.get(0);
        }
        //指定差值
        long minDifference= Math.abs( satList.get(0).getLongDate() - date);
        int minIndex = 0;
        // The strict less-than keeps the earliest record on ties. For example, with records ending
        // 110000 and 130000 and a target ending 120000, both are 10000 away and the first in the
        // list wins.
        for(int i = 1; i < satList.size(); i++){
            long temp = Math.abs(satList.get(i).getLongDate() - date);
            if(temp < minDifference){
                minIndex = i;
                minDifference = temp;
            }
        }
        return satList.get(minIndex);
    }

    @Override
    public List<Sat> readLastBrdcs(Date date, File brdcFile) {
        // Takes the file directly and keeps every system; the header handling matches
        // readLastBrdc.
        List<String> fileLines = getFileLines(brdcFile);
        if(CollectionUtils.isEmpty(fileLines)){
            return null;
        }
        String version = Arrays.stream(fileLines.get(0).split(" "))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList()).get(0);
        List<String> strings = fileLines.subList(4, fileLines.size());
        if(CollectionUtils.isEmpty(strings)){
            return null;
        }

        List<String> satList = getSat(strings);
        List<Sat> sats = convertSatVo(satList, Double.parseDouble(version));
        if(CollectionUtils.isEmpty(sats)){
            return null;
        }
        // 东八区时间转为UTC时间
        Date utcDate = DateUtils.addHours(date, -8);
        String approximateDateStr = getApproximateDateStr(sats, Long.parseLong(DateFormatUtils.format(utcDate, "yyyyMMddHHmmss")));

        // The gap is taken between the epoch digits as numbers, not in seconds. Against a
        // reference ending 120000, a record ending 122959 differs by 2959 and stays, while one
        // ending 115959 differs by 4041 and is dropped.
        List<Sat> collect = sats.stream().distinct().filter(s -> Math.abs(Long.parseLong(s.getDate().replaceAll(" ", "")) - Long.parseLong(approximateDateStr.replaceAll(" ", ""))) < 3000).collect(Collectors.toList());
        // A tag joins the system letter with the int originIndex, so G05 becomes G5.
        List<String> tagList = collect.stream().map(s -> s.getType() + s.getOriginIndex()).distinct().collect(Collectors.toList());
        // 每颗卫星只保留第一条星历
        return collect.stream().filter(sat -> {
            // The sequential filter removes each tag on its first match. Later records of the same
            // satellite then fail contains, so the earliest one in list order survives.
            boolean contains = tagList.contains(sat.getType() + sat.getOriginIndex());
            if(contains) {
                tagList.remove(sat.getType() + sat.getOriginIndex());
            }
            return  contains;
        }).collect(Collectors.toList());
    }

    /**
     * Callers pass a non-empty list. The scan matches getApproximate but spans every system and
     * returns the epoch string instead of the record.
     */
    private String getApproximateDateStr(List<Sat> sats, long date) {
        if(sats.size() == 1){
            return sats.get(0).getDate();
        }
        //指定差值
        long minDifference= Math.abs( sats.get(0).getLongDate() - date);
        int minIndex = 0;
        for(int i = 1; i < sats.size(); i++){
            long temp = Math.abs(sats.get(i).getLongDate() - date);
            if(temp < minDifference){
                minIndex = i;
                minDifference = temp;
            }
        }
        return sats.get(minIndex).getDate();
    }

    /**
     * Each entry is one joined record from getSat: characters 0 to 2 hold the PRN such as G05,
     * characters 3 to 22 hold the epoch, and the rest, including the following lines, holds the
     * numeric fields.
     */
    private List<Sat> convertSatVo(List<String> satList, double version) {
        // Joins the epoch tokens with single spaces after DateUtil.addZero(part, 2). When every
        // token is two digits wide past the year, this gives the 19-character form that str2time
        // reads in getAzel.
        Collector<String, StringJoiner, String> stringJoinerCollector = Collector.of(
                () -> new StringJoiner(" "),
                (joiner, part) -> joiner.add(DateUtil.addZero(part,2)),
                StringJoiner::merge,
                StringJoiner::toString
        );
        return satList.stream().distinct().map(s -> {
            String type = s.substring(0, 1);
            // originIndex keeps the PRN number from the text, e.g. 5 for G05, while index gets
            // satid2no's satellite number for the native decoders.
            int index = Integer.parseInt(s.substring(1, 3).trim());
            String prn = s.substring(0,3);
            String date = Arrays.stream(s.substring(3, 23).trim().split(" ")).filter(StringUtils::isNotBlank).collect(stringJoinerCollector);
            // Record lines are split on newlines, then on spaces, and every non-blank token is
            // parsed as a double in reading order.
            double[] data = Arrays.stream(s.substring(23).trim().split("\n")).filter(StringUtils::isNotBlank).flatMap(line ->
                    Arrays.stream(line.split(" ")).filter(StringUtils::isNotBlank)
            ).mapToDouble(Double::parseDouble).toArray();

            // Removing the spaces gives the number that getApproximate and getApproximateDateStr
            // compare against the request time.
            long longDate = Long.parseLong(date.replaceAll(" ", ""));
            int satNo = satid2no(prn);
            return Sat.builder().type(type).version(version).index(satNo).originIndex(index).date(date).longDate(longDate).data(data).build();
        }).collect(Collectors.toList());
    }

    // 获取卫星标识和轨道数据
    private List<String> getSat(List<String> stringList) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < stringList.size(); i++) {
            // 获取当前行卫星类型
            String line = stringList.get(i);
            // A line starting with R, C, G or E opens a record. R takes that line plus three more,
            // the others that line plus seven. Any other first character, including the space-led
            // continuation lines, contributes nothing.
            String startStr = line.substring(0,1);
            String strings = null;
            // 根据不同类型获取 GCRE 四个星历数据
            switch (startStr) {
                case "R" :// 俄罗斯
                    strings = String.join("\n", stringList.subList(i, i + 4));
                    break;
                case "C" : // 北斗
                case "G" : // 美国
                case "E" : // 欧盟
                    strings = String.join("\n", stringList.subList(i, i + 8));
                    break;
                default:
                    break;
            }
            // A record whose joined text matches one already collected is not added again.
            if(StringUtils.isNotBlank(strings) && !data.contains(strings)) {
                data.add(strings);
            }
        }
        return data;
    }


    // 获取 p文件名称
    private String getPFileName(Date endTime){
        // Builds brdc, the zero-padded day of year, 0., the two-digit year and p, using the
        // default time zone. For example, day 5 of a year ending in 23 gives brdc0050.23p.
        Calendar date = Calendar.getInstance();
        date.setTime(endTime);
        String year = String.valueOf(date.get(Calendar.YEAR));
        int i = date.get(Calendar.DAY_OF_YEAR);
        String index = String.format("%03d",i);
        return "brdc" + index + "0." + year.substring(2,4) + "p";
    }

    /**
     * Reads every line with the platform default charset. Any failure, such as a missing file, is
     * printed and returns null, which callers handle the same way as an empty file.
     */
    public List<String> getFileLines(File file) {
        try (InputStream inputStream = new FileInputStream(file);
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));){
            List<String> stringList = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                stringList.add(line);
            }
            return stringList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<SkyVo> getSkyMap(Date date, File brdcFile, double[] rr) {
        String formatDate = DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
        // The shift to UTC happens inside readLastBrdcs, but formatDate keeps the time as given. A
        // missing file, or one with no records, gives an empty list.
        List<Sat> satList = readLastBrdcs(date, brdcFile);
        if(CollectionUtils.isEmpty(satList)){
            return new ArrayList<>();
        }
        // Elevation goes into e from azel[1] and azimuth into azel from azel[0]. sorted() then
        // orders the list by SkyVo's natural ordering.
        return satList.stream().map(s -> {
            double[] azel = getAzel(s, rr);
            return SkyVo.builder()
                    .date(formatDate)
                    .satType(s.getType())
                    .index(s.getOriginIndex())
                    .e(azel[1])
                    .azel(azel[0])
                    .build();
        }).sorted().collect(Collectors.toList());
    }

    private double[] getAzel(Sat sat, double[] rr) {
        // The record's own epoch string is the time used for decoding and positioning, so the
        // position is for that epoch rather than the requested date.
        Gtime gtime = str2time(sat.getDate());
        // GLONASS records need the Geph decoder and geph2pos, and SatService has no geph2pos, so
        // that call goes directly to RtklibService.
        PosResult posResult = "R".equals(sat.getType())
                ? rtklibService.geph2pos(gtime, decodeGeph(sat, gtime))
                : eph2pos(gtime, decodeEph(sat, gtime));
        GeodistResult geodistResult = geodist(posResult.getRs(), rr);
        // rr must be ECEF metres. It is the receiver end of geodist and, once converted to
        // geodetic form, the site for satazel.
        return satazel(ecef2pos(rr), geodistResult.getVec());
    }

    /**
     * 接收机ECEF坐标转大地坐标 {lat,lon,h} (rad|m)，WGS84椭球，Bowring公式
     */
    private double[] ecef2pos(double[] rr) {
        // b is the polar semi-axis and e2 the squared first eccentricity; one Bowring step gives
        // latitude with no iteration. For example, a point at (a, 0, 0) gives p = a, theta = 0,
        // lat = 0, longitude 0 and height a - a*a/a = 0.
        double a = 6378137.0, f = 1 / 298.257223563, b = a * (1 - f), e2 = f * (2 - f);
        double p = Math.hypot(rr[0], rr[1]);
        double theta = Math.atan2(rr[2] * a, p * b);
        double lat = Math.atan2(rr[2] + e2 / (1 - e2) * b * Math.pow(Math.sin(theta), 3), p - e2 * a * Math.pow(Math.cos(theta), 3));
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        return new double[]{lat, Math.atan2(rr[1], rr[0]), p * Math.cos(lat) + rr[2] * Math.sin(lat) - a * a / n};
    }

    @Autowired
    public SatServiceImpl(final RtklibService rtklibService) {
        // Spring injects the RtklibService bean here; the delegating methods and getAzel all call
        // through it.
        this.rtklibService = rtklibService;
    }
}
