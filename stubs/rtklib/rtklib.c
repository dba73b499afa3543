/*
 * Stand-in for the native "rtklib" library, written for the JNA binding
 * com.cyvonia.rtklib.library.Rtklibrary from its callers and the public signal-in-space
 * specifications (IS-GPS-200, Galileo OS SIS ICD, BeiDou ICD, GLONASS ICD) and the RINEX 3
 * navigation format. It is not the real library. The structs mirror domains.Gtime, Eph and Geph.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define PI 3.1415926535897932
#define CLIGHT 299792458.0

typedef struct { time_t time; double sec; } gtime_t;

typedef struct {
    int sat;
    gtime_t toe, toc;
    double A, e, i0, OMG0, omg, M0, deln, OMGd, idot, crc, crs, cuc, cus, cic, cis, toes, f0, f1, f2, ura;
} eph_t;

typedef struct {
    int sat;
    gtime_t toe;
    double pos[3], vel[3], acc[3], taun, gamn;
} geph_t;

/* one numbering over the systems: letter, ConstellationEnum code, first PRN, count, PRN minus id number */
static const struct { char c; int sys, minprn, nsat, idoff; } SYS[] = {
    {'G', 2, 1, 32, 0}, {'R', 3, 1, 27, 0}, {'E', 4, 1, 36, 0},
    {'J', 5, 193, 10, 192}, {'C', 1, 1, 63, 0}, {'S', 6, 120, 39, 100}
};
#define NSYS (int) (sizeof(SYS) / sizeof(SYS[0]))
enum { SYS_BDS = 1, SYS_GPS, SYS_GLO, SYS_GAL, SYS_QZS };

static double timediff(const gtime_t *a, const gtime_t *b)
{
    return difftime(a->time, b->time) + a->sec - b->sec;
}

static long leapdays(long y) { return y / 4 - y / 100 + y / 400; }

/* calendar {y,m,d,h,min,s} to seconds since 1970 */
static gtime_t epoch2time(const double *ep)
{
    static const int doy[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    long y = (long) ep[0];
    int m = (int) ep[1];
    long days = 365 * (y - 1970) + leapdays(y - 1) - leapdays(1969) + doy[m - 1] + (long) ep[2] - 1;
    gtime_t t;
    if (m > 2 && (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0))) days++;
    t.time = (time_t) (days * 86400 + (long) ep[3] * 3600 + (long) ep[4] * 60 + (long) floor(ep[5]));
    t.sec = ep[5] - floor(ep[5]);
    return t;
}

int str2time(const char *s, int i, int n, gtime_t *t)
{
    char buf[256];
    double ep[6];
    size_t len = strlen(s);
    if (i < 0 || n < 0 || (size_t) i > len) return -1;
    if ((size_t) n > len - i) n = (int) (len - i);
    if (n >= (int) sizeof(buf)) n = sizeof(buf) - 1;
    memcpy(buf, s + i, n);
    buf[n] = '\0';
    if (sscanf(buf, "%lf %lf %lf %lf %lf %lf", ep, ep + 1, ep + 2, ep + 3, ep + 4, ep + 5) < 6
        || ep[1] < 1 || ep[1] > 12) return -1;
    *t = epoch2time(ep);
    return 0;
}

void time2str(const gtime_t *t, char *s, int n)
{
    struct tm tm;
    time_t sec = t->time;
    double frac, scale;
    if (n < 0) n = 0;
    if (n > 9) n = 9;
    scale = pow(10.0, n);
    frac = t->sec + 0.5 / scale;
    if (frac >= 1.0) { sec++; frac -= 1.0; }
    frac = floor(frac * scale) / scale;
    gmtime_r(&sec, &tm);
    sprintf(s, "%04d/%02d/%02d %02d:%02d:%0*.*f", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday,
            tm.tm_hour, tm.tm_min, n <= 0 ? 2 : n + 3, n, tm.tm_sec + frac);
}

int satid2no(const char *id)
{
    int k, num, prn, base = 0;
    if (strlen(id) < 2 || sscanf(id + 1, "%d", &num) < 1) return 0;
    for (k = 0; k < NSYS; base += SYS[k++].nsat) {
        if (SYS[k].c != id[0]) continue;
        prn = num + SYS[k].idoff;
        if (prn < SYS[k].minprn || prn >= SYS[k].minprn + SYS[k].nsat) return 0;
        return base + prn - SYS[k].minprn + 1;
    }
    return 0;
}

/* index of the system of sat in SYS, -1 when unknown; *prn gets the PRN (0 when unknown) */
static int sysindex(int sat, int *prn)
{
    int k;
    for (k = 0; k < NSYS && sat > 0; sat -= SYS[k++].nsat) {
        if (sat <= SYS[k].nsat) {
            if (prn) *prn = SYS[k].minprn + sat - 1;
            return k;
        }
    }
    if (prn) *prn = 0;
    return -1;
}

int satsys(int sat, int *prn)
{
    int k = sysindex(sat, prn);
    return k < 0 ? 0 : SYS[k].sys;
}

void satno2id(int sat, char *id)
{
    int prn, k = sysindex(sat, &prn);
    if (k < 0) id[0] = '\0';
    else sprintf(id, "%c%02d", SYS[k].c, prn - SYS[k].idoff);
}

int decode_eph(double ver, int sat, const gtime_t *toc, const double *data, eph_t *eph)
{
    /* week 0 starts 1980-01-06 (GPS, Galileo, QZSS) or 2006-01-01 (BeiDou) */
    static const double GPS0[] = {1980, 1, 6, 0, 0, 0}, BDT0[] = {2006, 1, 1, 0, 0, 0};
    gtime_t t0;
    int sys = satsys(sat, NULL);
    if (sys != SYS_GPS && sys != SYS_GAL && sys != SYS_BDS && sys != SYS_QZS) return 0;
    (void) ver;
    eph->sat = sat;
    eph->toc = *toc;
    eph->f0 = data[0];   eph->f1 = data[1];   eph->f2 = data[2];
    eph->crs = data[4];  eph->deln = data[5]; eph->M0 = data[6];
    eph->cuc = data[7];  eph->e = data[8];    eph->cus = data[9];  eph->A = data[10] * data[10];
    eph->toes = data[11]; eph->cic = data[12]; eph->OMG0 = data[13]; eph->cis = data[14];
    eph->i0 = data[15];  eph->crc = data[16]; eph->omg = data[17]; eph->OMGd = data[18];
    eph->idot = data[19];
    eph->ura = data[23];
    t0 = epoch2time(sys == SYS_BDS ? BDT0 : GPS0);
    eph->toe.time = t0.time + (time_t) data[21] * 604800 + (time_t) floor(eph->toes);
    eph->toe.sec = eph->toes - floor(eph->toes);
    return 1;
}

void eph2pos(const gtime_t *t, const eph_t *eph, double *rs, double *dts, double *var)
{
    int prn, sys = satsys(eph->sat, &prn);
    double mu = sys == SYS_GPS || sys == SYS_QZS ? 3.986005E14 : 3.986004418E14;
    double omge = sys == SYS_BDS ? 7.292115E-5 : 7.2921151467E-5;
    double tk = timediff(t, &eph->toe), dt = timediff(t, &eph->toc);
    double M = eph->M0 + (sqrt(mu / (eph->A * eph->A * eph->A)) + eph->deln) * tk;
    double E = M, dE, nu, phi, u, r, inc, x, y, O, cosi, sini, sin2p, cos2p;
    int k;
    for (k = 0; k < 30; k++) {
        dE = (E - eph->e * sin(E) - M) / (1.0 - eph->e * cos(E));
        E -= dE;
        if (fabs(dE) < 1E-14) break;
    }
    nu = atan2(sqrt(1.0 - eph->e * eph->e) * sin(E), cos(E) - eph->e);
    phi = nu + eph->omg;
    sin2p = sin(2.0 * phi);
    cos2p = cos(2.0 * phi);
    u = phi + eph->cus * sin2p + eph->cuc * cos2p;
    r = eph->A * (1.0 - eph->e * cos(E)) + eph->crs * sin2p + eph->crc * cos2p;
    inc = eph->i0 + eph->idot * tk + eph->cis * sin2p + eph->cic * cos2p;
    x = r * cos(u);
    y = r * sin(u);
    cosi = cos(inc);
    sini = sin(inc);
    if (sys == SYS_BDS && (prn <= 5 || prn >= 59)) {
        /* BeiDou GEO: inertial-like frame, then Rx(-5 deg) and Rz(omge tk) */
        double xg, yg, zg, a = omge * tk, c5 = cos(-5.0 * PI / 180.0), s5 = sin(-5.0 * PI / 180.0);
        double y1, z1;
        O = eph->OMG0 + eph->OMGd * tk - omge * eph->toes;
        xg = x * cos(O) - y * cosi * sin(O);
        yg = x * sin(O) + y * cosi * cos(O);
        zg = y * sini;
        y1 = c5 * yg + s5 * zg;
        z1 = -s5 * yg + c5 * zg;
        rs[0] = cos(a) * xg + sin(a) * y1;
        rs[1] = -sin(a) * xg + cos(a) * y1;
        rs[2] = z1;
    } else {
        O = eph->OMG0 + (eph->OMGd - omge) * tk - omge * eph->toes;
        rs[0] = x * cos(O) - y * cosi * sin(O);
        rs[1] = x * sin(O) + y * cosi * cos(O);
        rs[2] = y * sini;
    }
    *dts = eph->f0 + eph->f1 * dt + eph->f2 * dt * dt - 2.0 * sqrt(mu * eph->A) * eph->e * sin(E) / (CLIGHT * CLIGHT);
    *var = eph->ura * eph->ura;
}

int decode_geph(double ver, int sat, const gtime_t *toc, const double *data, geph_t *geph)
{
    int k;
    if (satsys(sat, NULL) != SYS_GLO) return 0;
    (void) ver;
    geph->sat = sat;
    geph->toe = *toc;
    geph->taun = -data[0];
    geph->gamn = data[1];
    for (k = 0; k < 3; k++) {
        geph->pos[k] = data[3 + 4 * k] * 1E3;
        geph->vel[k] = data[4 + 4 * k] * 1E3;
        geph->acc[k] = data[5 + 4 * k] * 1E3;
    }
    return 1;
}

/* PZ-90 equations of motion: x = {pos, vel}, xdot = {vel, acc} */
static void glorbit(const double *x, const double *acc, double *xdot)
{
    const double mu = 3.986004418E14, ae = 6378136.0, J2 = 1.08262575E-3, omg = 7.292115E-5;
    double r2 = x[0] * x[0] + x[1] * x[1] + x[2] * x[2], r = sqrt(r2);
    double a = mu / (r2 * r), b = 1.5 * J2 * mu * ae * ae / (r2 * r2 * r), z2 = 5.0 * x[2] * x[2] / r2;
    xdot[0] = x[3];
    xdot[1] = x[4];
    xdot[2] = x[5];
    xdot[3] = (-a - b * (1.0 - z2) + omg * omg) * x[0] + 2.0 * omg * x[4] + acc[0];
    xdot[4] = (-a - b * (1.0 - z2) + omg * omg) * x[1] - 2.0 * omg * x[3] + acc[1];
    xdot[5] = (-a - b * (3.0 - z2)) * x[2] + acc[2];
}

void geph2pos(const gtime_t *t, const geph_t *geph, double *rs, double *dts, double *var)
{
    double x[6], k1[6], k2[6], k3[6], k4[6], w[6], tt = timediff(t, &geph->toe), step;
    int i;
    *dts = -geph->taun + geph->gamn * tt;
    for (i = 0; i < 3; i++) {
        x[i] = geph->pos[i];
        x[i + 3] = geph->vel[i];
    }
    while (fabs(tt) > 1E-9) {
        step = fabs(tt) < 60.0 ? tt : (tt < 0.0 ? -60.0 : 60.0);
        glorbit(x, geph->acc, k1);
        for (i = 0; i < 6; i++) w[i] = x[i] + k1[i] * step / 2.0;
        glorbit(w, geph->acc, k2);
        for (i = 0; i < 6; i++) w[i] = x[i] + k2[i] * step / 2.0;
        glorbit(w, geph->acc, k3);
        for (i = 0; i < 6; i++) w[i] = x[i] + k3[i] * step;
        glorbit(w, geph->acc, k4);
        for (i = 0; i < 6; i++) x[i] += (k1[i] + 2.0 * k2[i] + 2.0 * k3[i] + k4[i]) * step / 6.0;
        tt -= step;
    }
    for (i = 0; i < 3; i++) rs[i] = x[i];
    *var = 5.0 * 5.0;
}

double geodist(const double *rs, const double *rr, double *e)
{
    int i;
    double r;
    for (i = 0; i < 3; i++) e[i] = rs[i] - rr[i];
    r = sqrt(e[0] * e[0] + e[1] * e[1] + e[2] * e[2]);
    for (i = 0; i < 3; i++) e[i] /= r;
    return r;
}

double satazel(const double *pos, const double *e, double *azel)
{
    double sinp = sin(pos[0]), cosp = cos(pos[0]), sinl = sin(pos[1]), cosl = cos(pos[1]);
    double east = -sinl * e[0] + cosl * e[1];
    double north = -sinp * cosl * e[0] - sinp * sinl * e[1] + cosp * e[2];
    double up = cosp * cosl * e[0] + cosp * sinl * e[1] + sinp * e[2];
    double az = atan2(east, north);
    azel[0] = az < 0.0 ? az + 2.0 * PI : az;
    azel[1] = atan2(up, sqrt(east * east + north * north));
    return azel[1];
}
