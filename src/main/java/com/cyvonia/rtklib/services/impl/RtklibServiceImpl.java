/*
 * Adapts the native rtklib functions in the JNA interface to plain Java values. Each method
 * allocates fresh native-side holders, makes one native call, and copies the filled results into a
 * returned object or array. The only shared state is the library proxy set in the constructor, so
 * the methods can be called in any order.
 */
package com.cyvonia.rtklib.services.impl;

import com.sun.jna.ptr.DoubleByReference;
import com.cyvonia.rtklib.domains.DoubleArrayByReference;
import com.cyvonia.rtklib.domains.Eph;
import com.cyvonia.rtklib.domains.GeodistResult;
import com.cyvonia.rtklib.domains.Geph;
import com.cyvonia.rtklib.domains.Gtime;
import com.cyvonia.rtklib.domains.PosResult;
import com.cyvonia.rtklib.domains.Sat;
import com.cyvonia.rtklib.domains.StringByReference;
import com.cyvonia.rtklib.library.Rtklibrary;
import com.cyvonia.rtklib.services.RtklibService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RtklibServiceImpl implements RtklibService {

    private final Rtklibrary rtklibrary;

    @Override
    public int satid2no(String prn) {
        return rtklibrary.satid2no(prn);
    }

    @Override
    public Eph decodeEph(Sat sat, Gtime gtime){
        Eph eph = new Eph();
        // sat.getIndex() carries the satellite number that satid2no produced for the record's PRN
        // in SatServiceImpl. The native decoder fills the new Eph's fields in place.
        rtklibrary.decode_eph(sat.getVersion(), sat.getIndex(), gtime, sat.getData(), eph);
        return eph;
    }

    @Override
    public Geph decodeGeph(Sat sat, Gtime gtime){
        Geph geph = new Geph();
        // Works the same way as decodeEph, but fills a Geph from a GLONASS record.
        rtklibrary.decode_geph(sat.getVersion(), sat.getIndex(), gtime, sat.getData(), geph);
        return geph;
    }

    @Override
    public Gtime str2time(String date) {
        Gtime gtime = new Gtime();
        // Parses the 19 characters of an epoch "yyyy MM dd HH mm ss" from offset 0.
        rtklibrary.str2time(date,0,19,gtime);
        return gtime;
    }

    @Override
    public String time2str(Gtime gtime){
        StringByReference timeStr = new StringByReference(32);
        // The last argument asks for two decimal places; the text is read back from the buffer the
        // native call wrote into.
        rtklibrary.time2str(gtime,timeStr,2);
        return timeStr.getValue();
    }

    @Override
    public PosResult eph2pos(Gtime gtime, Eph eph){
        DoubleArrayByReference rs = new DoubleArrayByReference(24);
        DoubleByReference dts = new DoubleByReference();
        DoubleByReference var = new DoubleByReference();
        // The native call fills rs with position then velocity {x,y,z,vx,vy,vz} in m and m/s, plus
        // the clock offset and error holders. Fresh holders on each call mean separate calls never
        // share output buffers.
        rtklibrary.eph2pos(gtime,eph,rs,dts,var);
        return PosResult.builder().rs(rs.getValues()).dts(dts.getValue()).var(var.getValue()).build();
    }

    @Override
    public PosResult geph2pos(Gtime gtime, Geph geph) {
        DoubleArrayByReference rs = new DoubleArrayByReference(24);
        DoubleByReference dts = new DoubleByReference();
        DoubleByReference var = new DoubleByReference();
        rtklibrary.geph2pos(gtime,geph,rs,dts,var);
        return PosResult.builder().rs(rs.getValues()).dts(dts.getValue()).var(var.getValue()).build();
    }

    @Override
    public GeodistResult geodist(double[] rs, double[] rr) {
        DoubleArrayByReference rse = new DoubleArrayByReference(24);
        // Both inputs are copied into native buffers first. vec receives the direction vector that
        // satazel later consumes, alongside the returned distance.
        rse.setValue(rs);
        DoubleArrayByReference rre = new DoubleArrayByReference(24);
        rre.setValue(rr);
        DoubleArrayByReference vec = new DoubleArrayByReference(24);
        double distance = rtklibrary.geodist(rse, rre, vec);
        return GeodistResult.builder().distance(distance).vec(vec.getValues()).build();
    }

    @Override
    public double[] satazel(double[] pos, double[] vec) {
        DoubleArrayByReference pose = new DoubleArrayByReference(24);
        pose.setValue(pos);
        DoubleArrayByReference vece = new DoubleArrayByReference(24);
        vece.setValue(vec);
        DoubleArrayByReference azel = new DoubleArrayByReference(16);
        // The native return value is discarded; azimuth and elevation in radians are read from
        // azel as {az, el}.
        rtklibrary.satazel(pose, vece ,azel);
        return azel.getValues();
    }

    @Autowired
    public RtklibServiceImpl() {
        // Binds every call to the Rtklibrary.INSTANCE proxy that Native.load created when the
        // interface was initialised.
        this.rtklibrary = Rtklibrary.INSTANCE;
    }
}
