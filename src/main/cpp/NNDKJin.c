/*
 * NNDKJin: the native side of com.bradafen.iot.app.extend.NNdkJni.
 *
 * .sor files: Telcordia SR-4731 issue 2 (Bellcore version 2.x), little endian. A file starts with the
 * Map block, which lists every block with its size; the blocks follow in that order. Read and written
 * here: GenParams, SupParams, FxdParams, KeyEvents, DataPts and Cksum (CRC-16/CCITT, init 0xFFFF, over
 * every byte before the checksum), plus one proprietary block, HeadElse, for the DataSor fields the
 * standard blocks have no place for (test mode, attenuation, test position). Other readers skip it.
 *
 * Units of DataSor: distances of the head in m, event distances in km, losses in dB, attenuation in
 * dB/km, trace points as 65535 - (level in 0.001 dB), so a stronger signal is a larger value.
 *
 * Keys: line N (0-based) of authorize.keys in the app's files directory is key slot N.
 * The instrument's flash and serial port are not on this machine: those calls return failure.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

/* result codes of IsSor, NReadSor and NWriteSor; getSorDataPointCount returns them negated */
#define SOR_OK 0
#define SOR_ERR_ARG 1     /* no path or no DataSor */
#define SOR_ERR_OPEN 2    /* the file is missing or cannot be read or written */
#define SOR_ERR_FORMAT 3  /* not an SR-4731 version 2 file: no valid Map block */
#define SOR_ERR_BLOCK 4   /* a block is missing, truncated or has a wrong header */
#define SOR_ERR_MEMORY 5

#define LIGHT_SPEED 299792458.0  /* m/s */
#define TEXT_MAX 256
#define MAX_BLOCKS 64

#define DATASOR "com/norlevan/android/utils/ot/DataSor"

/* ------------------------------------------------------------------ parsed file */

typedef struct {
    char cid[TEXT_MAX], fid[TEXT_MAX], ol[TEXT_MAX], tl[TEXT_MAX], ccd[TEXT_MAX], cdf[3];
    char op[TEXT_MAX], cmt[TEXT_MAX];
    int ft, nw;
    char sn[TEXT_MAX], mfid[TEXT_MAX], omid[TEXT_MAX], sr[TEXT_MAX];
    uint32_t dts;
    char ud[3];
    int aw, pulse, at;
    int32_t ao, ds, gi, ar;
    int eventCount;
    int32_t *eventTime;
    int *eventAttenuation, *eventLoss, *eventReflectance;
    char (*eventCode)[7];
    int hasSummary;
    int32_t endToEndLoss;
    uint32_t pointCount;
    int scaleFactor;
    uint16_t *points;
    int hasHeadElse;
    int mode, attenuation;
    int32_t longitude, latitude;  /* 0.000001 degree */
} Sor;

typedef struct {
    const uint8_t *data;
    size_t size;
    size_t pos;
    int error;
} Reader;

static void sorFree(Sor *sor) {
    free(sor->eventTime);
    free(sor->eventAttenuation);
    free(sor->eventLoss);
    free(sor->eventReflectance);
    free(sor->eventCode);
    free(sor->points);
    memset(sor, 0, sizeof(*sor));
}

static const uint8_t *take(Reader *r, size_t n) {
    if (r->error || r->pos > r->size || r->size - r->pos < n) {
        r->error = 1;
        return NULL;
    }
    r->pos += n;
    return r->data + r->pos - n;
}

static uint32_t readU32(Reader *r) {
    const uint8_t *p = take(r, 4);
    return p ? (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24 : 0;
}

static uint16_t readU16(Reader *r) {
    const uint8_t *p = take(r, 2);
    return p ? (uint16_t) (p[0] | p[1] << 8) : 0;
}

static int16_t readI16(Reader *r) {
    return (int16_t) readU16(r);
}

static int32_t readI32(Reader *r) {
    return (int32_t) readU32(r);
}

/* a zero-terminated string, kept up to TEXT_MAX - 1 bytes */
static void readText(Reader *r, char *out) {
    size_t n = 0;
    out[0] = 0;
    for (;;) {
        const uint8_t *p = take(r, 1);
        if (p == NULL || *p == 0) {
            break;
        }
        if (n < TEXT_MAX - 1) {
            out[n++] = (char) *p;
            out[n] = 0;
        }
    }
}

/* a fixed-size field of n characters, trailing blanks dropped */
static void readFixed(Reader *r, char *out, size_t n) {
    const uint8_t *p = take(r, n);
    out[0] = 0;
    if (p == NULL) {
        return;
    }
    memcpy(out, p, n);
    out[n] = 0;
    while (n > 0 && (out[n - 1] == ' ' || out[n - 1] == 0)) {
        out[--n] = 0;
    }
}

/* the name every version 2 block starts with */
static int readHeader(Reader *r, const char *name) {
    size_t n = strlen(name) + 1;
    const uint8_t *p = take(r, n);
    return p != NULL && memcmp(p, name, n) == 0;
}

static int loadFile(const char *path, uint8_t **data, size_t *size) {
    FILE *f = fopen(path, "rb");
    long length;
    if (f == NULL) {
        return SOR_ERR_OPEN;
    }
    if (fseek(f, 0, SEEK_END) != 0 || (length = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
        fclose(f);
        return SOR_ERR_OPEN;
    }
    *data = malloc(length > 0 ? (size_t) length : 1);
    if (*data == NULL) {
        fclose(f);
        return SOR_ERR_MEMORY;
    }
    *size = fread(*data, 1, (size_t) length, f);
    fclose(f);
    if (*size != (size_t) length) {
        free(*data);
        return SOR_ERR_OPEN;
    }
    return SOR_OK;
}

typedef struct {
    char name[TEXT_MAX];
    size_t pos;
    size_t size;
} Block;

static const Block *findBlock(const Block *blocks, int count, const char *name) {
    for (int i = 0; i < count; i++) {
        if (strcmp(blocks[i].name, name) == 0) {
            return &blocks[i];
        }
    }
    return NULL;
}

static Reader blockReader(const uint8_t *data, const Block *b) {
    Reader r = {data + b->pos, b->size, 0, 0};
    return r;
}

static int parseMap(const uint8_t *data, size_t size, Block *blocks, int *count) {
    Reader r = {data, size, 0, 0};
    uint32_t mapSize;
    int n;
    size_t pos;
    if (!readHeader(&r, "Map")) {
        return SOR_ERR_FORMAT;
    }
    readU16(&r);
    mapSize = readU32(&r);
    n = readU16(&r);
    if (r.error || mapSize > size || mapSize < r.pos || n < 2 || n > MAX_BLOCKS) {
        return SOR_ERR_FORMAT;
    }
    r.size = mapSize;
    pos = mapSize;
    *count = n - 1;
    for (int i = 0; i < *count; i++) {
        readText(&r, blocks[i].name);
        readU16(&r);
        blocks[i].size = readU32(&r);
        blocks[i].pos = pos;
        if (r.error || blocks[i].size > size - pos) {
            return SOR_ERR_FORMAT;
        }
        pos += blocks[i].size;
    }
    return SOR_OK;
}

static int parseGen(Reader *r, Sor *sor) {
    char lc[3];
    if (!readHeader(r, "GenParams")) {
        return SOR_ERR_BLOCK;
    }
    readFixed(r, lc, 2);
    readText(r, sor->cid);
    readText(r, sor->fid);
    sor->ft = readI16(r);
    sor->nw = readI16(r);
    readText(r, sor->ol);
    readText(r, sor->tl);
    readText(r, sor->ccd);
    readFixed(r, sor->cdf, 2);
    readI32(r);
    readI32(r);
    readText(r, sor->op);
    readText(r, sor->cmt);
    return r->error ? SOR_ERR_BLOCK : SOR_OK;
}

static int parseSup(Reader *r, Sor *sor) {
    char skip[TEXT_MAX];
    if (!readHeader(r, "SupParams")) {
        return SOR_ERR_BLOCK;
    }
    readText(r, sor->sn);
    readText(r, sor->mfid);
    readText(r, skip);  /* OTDR mainframe serial number */
    readText(r, sor->omid);
    readText(r, skip);  /* optical module serial number */
    readText(r, sor->sr);
    return r->error ? SOR_ERR_BLOCK : SOR_OK;
}

static int parseFxd(Reader *r, Sor *sor) {
    int pulses;
    if (!readHeader(r, "FxdParams")) {
        return SOR_ERR_BLOCK;
    }
    sor->dts = readU32(r);
    readFixed(r, sor->ud, 2);
    sor->aw = readI16(r);
    sor->ao = readI32(r);
    readI32(r);                   /* acquisition offset distance */
    pulses = readI16(r);
    if (pulses < 1) {
        return SOR_ERR_BLOCK;
    }
    sor->pulse = readI16(r);      /* the first pulse width is the trace's */
    take(r, (size_t) (pulses - 1) * 2);
    sor->ds = readI32(r);
    take(r, (size_t) (pulses - 1) * 4);
    take(r, (size_t) pulses * 4); /* points per pulse width; DataPts holds the count */
    sor->gi = readI32(r);
    readI16(r);                   /* backscatter coefficient */
    readI32(r);                   /* number of averages */
    sor->at = readU16(r);
    sor->ar = readI32(r);
    return r->error || sor->gi <= 0 ? SOR_ERR_BLOCK : SOR_OK;
}

static int parseEvents(Reader *r, Sor *sor) {
    char comment[TEXT_MAX], technique[3];
    int n;
    if (!readHeader(r, "KeyEvents")) {
        return SOR_ERR_BLOCK;
    }
    n = readI16(r);
    if (r->error || n < 0) {
        return SOR_ERR_BLOCK;
    }
    sor->eventCount = n;
    sor->eventTime = calloc(n + 1, sizeof(int32_t));
    sor->eventAttenuation = calloc(n + 1, sizeof(int));
    sor->eventLoss = calloc(n + 1, sizeof(int));
    sor->eventReflectance = calloc(n + 1, sizeof(int));
    sor->eventCode = calloc(n + 1, sizeof(*sor->eventCode));
    if (!sor->eventTime || !sor->eventAttenuation || !sor->eventLoss || !sor->eventReflectance
        || !sor->eventCode) {
        return SOR_ERR_MEMORY;
    }
    for (int i = 0; i < n; i++) {
        readI16(r);  /* event number */
        sor->eventTime[i] = readI32(r);
        sor->eventAttenuation[i] = readI16(r);
        sor->eventLoss[i] = readI16(r);
        sor->eventReflectance[i] = readI32(r);
        readFixed(r, sor->eventCode[i], 6);
        readFixed(r, technique, 2);
        take(r, 5 * 4);  /* marker locations */
        readText(r, comment);
    }
    if (r->error) {
        return SOR_ERR_BLOCK;
    }
    /* end-to-end loss and its markers, optical return loss and its markers */
    sor->endToEndLoss = readI32(r);
    sor->hasSummary = !r->error;
    return SOR_OK;
}

static int parsePoints(Reader *r, Sor *sor) {
    uint32_t n;
    int scales;
    if (!readHeader(r, "DataPts")) {
        return SOR_ERR_BLOCK;
    }
    n = readU32(r);
    scales = readI16(r);
    if (r->error || scales < 1 || readU32(r) != n) {
        return SOR_ERR_BLOCK;
    }
    sor->scaleFactor = readU16(r);
    if (r->error || n > (r->size - r->pos) / 2) {
        return SOR_ERR_BLOCK;
    }
    sor->pointCount = n;
    sor->points = malloc((n + 1) * sizeof(uint16_t));
    if (sor->points == NULL) {
        return SOR_ERR_MEMORY;
    }
    for (uint32_t i = 0; i < n; i++) {
        sor->points[i] = readU16(r);
    }
    return SOR_OK;
}

static int parseHeadElse(Reader *r, Sor *sor) {
    if (!readHeader(r, "HeadElse")) {
        return SOR_ERR_BLOCK;
    }
    sor->mode = readI16(r);
    sor->attenuation = readI16(r);
    sor->longitude = readI32(r);
    sor->latitude = readI32(r);
    sor->hasHeadElse = !r->error;
    return r->error ? SOR_ERR_BLOCK : SOR_OK;
}

/* Reads the whole file; FxdParams and DataPts must be there, the other blocks may be missing. */
static int parseSor(const char *path, Sor *sor) {
    uint8_t *data = NULL;
    size_t size = 0;
    Block blocks[MAX_BLOCKS];
    int count = 0;
    int ret;
    const Block *b;
    Reader r;

    memset(sor, 0, sizeof(*sor));
    ret = loadFile(path, &data, &size);
    if (ret != SOR_OK) {
        return ret;
    }
    ret = parseMap(data, size, blocks, &count);
    if (ret == SOR_OK && (findBlock(blocks, count, "FxdParams") == NULL
                          || findBlock(blocks, count, "DataPts") == NULL)) {
        ret = SOR_ERR_BLOCK;
    }
    if (ret == SOR_OK && (b = findBlock(blocks, count, "GenParams")) != NULL) {
        r = blockReader(data, b);
        ret = parseGen(&r, sor);
    }
    if (ret == SOR_OK && (b = findBlock(blocks, count, "SupParams")) != NULL) {
        r = blockReader(data, b);
        ret = parseSup(&r, sor);
    }
    if (ret == SOR_OK) {
        r = blockReader(data, findBlock(blocks, count, "FxdParams"));
        ret = parseFxd(&r, sor);
    }
    if (ret == SOR_OK && (b = findBlock(blocks, count, "KeyEvents")) != NULL) {
        r = blockReader(data, b);
        ret = parseEvents(&r, sor);
    }
    if (ret == SOR_OK) {
        r = blockReader(data, findBlock(blocks, count, "DataPts"));
        ret = parsePoints(&r, sor);
    }
    if (ret == SOR_OK && (b = findBlock(blocks, count, "HeadElse")) != NULL) {
        r = blockReader(data, b);
        ret = parseHeadElse(&r, sor);
    }
    free(data);
    if (ret != SOR_OK) {
        sorFree(sor);
    }
    return ret;
}

/* ------------------------------------------------------------------ writing */

typedef struct {
    uint8_t *data;
    size_t size;
    size_t capacity;
    int error;
} Writer;

static void put(Writer *w, const void *p, size_t n) {
    if (w->error) {
        return;
    }
    if (w->size + n > w->capacity) {
        size_t capacity = (w->capacity + n) * 2;
        uint8_t *data = realloc(w->data, capacity);
        if (data == NULL) {
            w->error = 1;
            return;
        }
        w->data = data;
        w->capacity = capacity;
    }
    memcpy(w->data + w->size, p, n);
    w->size += n;
}

static void putU16(Writer *w, uint32_t v) {
    uint8_t b[2] = {(uint8_t) v, (uint8_t) (v >> 8)};
    put(w, b, 2);
}

static void putU32(Writer *w, uint32_t v) {
    uint8_t b[4] = {(uint8_t) v, (uint8_t) (v >> 8), (uint8_t) (v >> 16), (uint8_t) (v >> 24)};
    put(w, b, 4);
}

static void putText(Writer *w, const char *s) {
    put(w, s, strlen(s) + 1);
}

/* a fixed-size field of n characters, blank padded */
static void putFixed(Writer *w, const char *s, size_t n) {
    for (size_t i = 0; i < n; i++) {
        char c = i < strlen(s) ? s[i] : ' ';
        put(w, &c, 1);
    }
}

static uint16_t crc16(const uint8_t *p, size_t n) {
    uint16_t crc = 0xFFFF;
    for (size_t i = 0; i < n; i++) {
        crc ^= (uint16_t) (p[i] << 8);
        for (int b = 0; b < 8; b++) {
            crc = (crc & 0x8000) ? (uint16_t) ((crc << 1) ^ 0x1021) : (uint16_t) (crc << 1);
        }
    }
    return crc;
}

static int32_t clampI32(double v) {
    return v > 2147483647.0 ? 2147483647 : v < -2147483648.0 ? (-2147483647 - 1) : (int32_t) lround(v);
}

static int clampI16(double v) {
    return v > 32767.0 ? 32767 : v < -32768.0 ? -32768 : (int) lround(v);
}

/* the 100 ps units a distance in m takes there and not back */
static int32_t metersToTime(double meters, double ior) {
    return clampI32(meters * ior / LIGHT_SPEED * 1e10);
}

static double timeToMeters(double time, double ior) {
    return time * 1e-10 * LIGHT_SPEED / ior;
}

static const char *UNITS[] = {"km", "kf", "mi"};  /* NBaseOTParameter.LengthUnitDefine */

static int unitIndex(const char *ud) {
    if (strcmp(ud, "kf") == 0 || strcmp(ud, "ft") == 0) {
        return 1;
    }
    if (strcmp(ud, "mi") == 0) {
        return 2;
    }
    return 0;
}

static int writeSor(const char *path, const Sor *sor) {
    static const char *names[] = {"GenParams", "SupParams", "FxdParams", "KeyEvents", "DataPts", "HeadElse"};
    Writer blocks[6], map = {0}, file = {0};
    int ret = SOR_OK;
    FILE *f;

    memset(blocks, 0, sizeof(blocks));
    for (int i = 0; i < 6; i++) {
        putText(&blocks[i], names[i]);
    }

    putFixed(&blocks[0], "EN", 2);
    putText(&blocks[0], sor->cid);
    putText(&blocks[0], sor->fid);
    putU16(&blocks[0], (uint16_t) sor->ft);
    putU16(&blocks[0], (uint16_t) sor->nw);
    putText(&blocks[0], sor->ol);
    putText(&blocks[0], sor->tl);
    putText(&blocks[0], sor->ccd);
    putFixed(&blocks[0], sor->cdf, 2);
    putU32(&blocks[0], 0);  /* user offset */
    putU32(&blocks[0], 0);
    putText(&blocks[0], sor->op);
    putText(&blocks[0], sor->cmt);

    putText(&blocks[1], sor->sn);
    putText(&blocks[1], sor->mfid);
    putText(&blocks[1], "");
    putText(&blocks[1], sor->omid);
    putText(&blocks[1], "");
    putText(&blocks[1], sor->sr);
    putText(&blocks[1], "");

    putU32(&blocks[2], sor->dts);
    putFixed(&blocks[2], sor->ud, 2);
    putU16(&blocks[2], (uint16_t) sor->aw);
    putU32(&blocks[2], 0);  /* acquisition offset and its distance */
    putU32(&blocks[2], 0);
    putU16(&blocks[2], 1);  /* one pulse width */
    putU16(&blocks[2], (uint16_t) sor->pulse);
    putU32(&blocks[2], (uint32_t) sor->ds);
    putU32(&blocks[2], sor->pointCount);
    putU32(&blocks[2], (uint32_t) sor->gi);
    putU16(&blocks[2], 0);  /* backscatter coefficient */
    putU32(&blocks[2], 0);  /* number of averages */
    putU16(&blocks[2], (uint16_t) sor->at);
    putU32(&blocks[2], (uint32_t) sor->ar);
    putU32(&blocks[2], 0);  /* acquisition range distance */
    putU32(&blocks[2], 0);  /* front panel offset */
    for (int i = 0; i < 6; i++) {
        putU16(&blocks[2], 0);  /* noise floor, its scale, power offset, loss/reflectance/end thresholds */
    }
    putFixed(&blocks[2], "ST", 2);
    for (int i = 0; i < 4; i++) {
        putU32(&blocks[2], 0);  /* window coordinates */
    }

    putU16(&blocks[3], (uint16_t) sor->eventCount);
    for (int i = 0; i < sor->eventCount; i++) {
        putU16(&blocks[3], (uint16_t) (i + 1));
        putU32(&blocks[3], (uint32_t) sor->eventTime[i]);
        putU16(&blocks[3], (uint16_t) sor->eventAttenuation[i]);
        putU16(&blocks[3], (uint16_t) sor->eventLoss[i]);
        putU32(&blocks[3], (uint32_t) sor->eventReflectance[i]);
        putFixed(&blocks[3], sor->eventCode[i], 6);
        putFixed(&blocks[3], "LS", 2);
        for (int m = 0; m < 5; m++) {
            putU32(&blocks[3], 0);
        }
        putText(&blocks[3], "");
    }
    putU32(&blocks[3], (uint32_t) sor->endToEndLoss);
    putU32(&blocks[3], 0);
    putU32(&blocks[3], sor->eventCount > 0 ? (uint32_t) sor->eventTime[sor->eventCount - 1] : 0);
    putU16(&blocks[3], 0);  /* optical return loss and its markers */
    putU32(&blocks[3], 0);
    putU32(&blocks[3], 0);

    putU32(&blocks[4], sor->pointCount);
    putU16(&blocks[4], 1);
    putU32(&blocks[4], sor->pointCount);
    putU16(&blocks[4], 1000);
    for (uint32_t i = 0; i < sor->pointCount; i++) {
        putU16(&blocks[4], sor->points[i]);
    }

    putU16(&blocks[5], (uint16_t) sor->mode);
    putU16(&blocks[5], (uint16_t) sor->attenuation);
    putU32(&blocks[5], (uint32_t) sor->longitude);
    putU32(&blocks[5], (uint32_t) sor->latitude);

    /* Map: its own size counts its 7 entries after "Map\0", revision, size and count */
    {
        size_t mapSize = 4 + 2 + 4 + 2;
        for (int i = 0; i < 6; i++) {
            mapSize += strlen(names[i]) + 1 + 2 + 4;
        }
        mapSize += strlen("Cksum") + 1 + 2 + 4;
        putText(&map, "Map");
        putU16(&map, 200);
        putU32(&map, (uint32_t) mapSize);
        putU16(&map, 8);
        for (int i = 0; i < 6; i++) {
            putText(&map, names[i]);
            putU16(&map, i == 5 ? 100 : 200);
            putU32(&map, (uint32_t) blocks[i].size);
        }
        putText(&map, "Cksum");
        putU16(&map, 200);
        putU32(&map, (uint32_t) (strlen("Cksum") + 1 + 2));
    }

    put(&file, map.data, map.size);
    for (int i = 0; i < 6; i++) {
        put(&file, blocks[i].data, blocks[i].size);
        file.error |= blocks[i].error;
    }
    putText(&file, "Cksum");
    file.error |= map.error;
    if (!file.error) {
        putU16(&file, crc16(file.data, file.size));
    }

    if (file.error) {
        ret = SOR_ERR_MEMORY;
    } else if ((f = fopen(path, "wb")) == NULL) {
        ret = SOR_ERR_OPEN;
    } else {
        if (fwrite(file.data, 1, file.size, f) != file.size) {
            ret = SOR_ERR_OPEN;
        }
        if (fclose(f) != 0) {
            ret = SOR_ERR_OPEN;
        }
    }

    for (int i = 0; i < 6; i++) {
        free(blocks[i].data);
    }
    free(map.data);
    free(file.data);
    return ret;
}

/* ------------------------------------------------------------------ Java fields */

static jfieldID fieldId(JNIEnv *env, jobject obj, const char *name, const char *sig);

static jobject getPart(JNIEnv *env, jobject data, const char *name, const char *cls) {
    char sig[128];
    snprintf(sig, sizeof(sig), "L" DATASOR "$%s;", cls);
    return (*env)->GetObjectField(env, data, fieldId(env, data, name, sig));
}

static jfieldID fieldId(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint v) {
    (*env)->SetIntField(env, obj, fieldId(env, obj, name, "I"), v);
}

static jint getInt(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, fieldId(env, obj, name, "I"));
}

static void setDouble(JNIEnv *env, jobject obj, const char *name, jdouble v) {
    (*env)->SetDoubleField(env, obj, fieldId(env, obj, name, "D"), v);
}

static jdouble getDouble(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetDoubleField(env, obj, fieldId(env, obj, name, "D"));
}

/* Puts text into the byte[] field: an existing array keeps its size (cut at a character boundary,
 * zero padded), a missing one is made as long as the text. */
static void setText(JNIEnv *env, jobject obj, const char *name, const char *text) {
    jfieldID id = fieldId(env, obj, name, "[B");
    jbyteArray array = (*env)->GetObjectField(env, obj, id);
    jsize length = (jsize) strlen(text);
    jsize size;
    jbyte *bytes;
    if (array == NULL) {
        array = (*env)->NewByteArray(env, length);
        if (array == NULL) {
            return;
        }
        (*env)->SetObjectField(env, obj, id, array);
    }
    size = (*env)->GetArrayLength(env, array);
    if (length > size) {
        length = size;
        while (length > 0 && ((unsigned char) text[length] & 0xC0) == 0x80) {
            length--;
        }
    }
    bytes = calloc(size > 0 ? (size_t) size : 1, 1);
    if (bytes == NULL) {
        return;
    }
    memcpy(bytes, text, (size_t) length);
    (*env)->SetByteArrayRegion(env, array, 0, size, bytes);
    free(bytes);
}

/* the text of a byte[] field, up to its first zero byte */
static void getText(JNIEnv *env, jobject obj, const char *name, char *out, size_t max) {
    jbyteArray array = (*env)->GetObjectField(env, obj, fieldId(env, obj, name, "[B"));
    jsize length = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    if ((size_t) length > max - 1) {
        length = (jsize) (max - 1);
    }
    memset(out, 0, max);
    if (length > 0) {
        (*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) out);
    }
}

static const char *utf(JNIEnv *env, jstring text) {
    return text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
}

static void setFloats(JNIEnv *env, jobject obj, const char *name, const float *values, int n) {
    jfloatArray array = (*env)->NewFloatArray(env, n);
    if (array == NULL) {
        return;
    }
    (*env)->SetFloatArrayRegion(env, array, 0, n, values);
    (*env)->SetObjectField(env, obj, fieldId(env, obj, name, "[F"), array);
}

static void setInts(JNIEnv *env, jobject obj, const char *name, const jint *values, int n) {
    jintArray array = (*env)->NewIntArray(env, n);
    if (array == NULL) {
        return;
    }
    (*env)->SetIntArrayRegion(env, array, 0, n, values);
    (*env)->SetObjectField(env, obj, fieldId(env, obj, name, "[I"), array);
}

/* Copies up to n entries of a float[] or int[] field into values (as float) and returns how many. */
static int getFloats(JNIEnv *env, jobject obj, const char *name, const char *sig, float *values, int n) {
    jarray array = (*env)->GetObjectField(env, obj, fieldId(env, obj, name, sig));
    int length = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    if (length > n) {
        length = n;
    }
    if (length == 0) {
        return 0;
    }
    if (sig[1] == 'F') {
        (*env)->GetFloatArrayRegion(env, (jfloatArray) array, 0, length, values);
    } else {
        jint *ints = malloc((size_t) length * sizeof(jint));
        if (ints == NULL) {
            return 0;
        }
        (*env)->GetIntArrayRegion(env, (jintArray) array, 0, length, ints);
        for (int i = 0; i < length; i++) {
            values[i] = (float) ints[i];
        }
        free(ints);
    }
    return length;
}

static int fillDataSor(JNIEnv *env, jobject data, const Sor *sor) {
    jobject head = getPart(env, data, "head", "Head");
    jobject headElse = getPart(env, data, "headElse", "HeadElse");
    jobject host = getPart(env, data, "host", "Host");
    jobject fiber = getPart(env, data, "fiber", "Fiber");
    jobject event = getPart(env, data, "event", "Event");
    double ior = sor->gi / 100000.0;
    double spacing = timeToMeters(sor->ds / 10000.0, ior);
    int n = sor->eventCount;
    float *distance, *splice, *reflectance, *link, *average;
    jint *index, *type;
    jfieldID bufferId;
    jintArray buffer;
    jint *points;

    if (head == NULL || headElse == NULL || host == NULL || fiber == NULL || event == NULL) {
        return SOR_ERR_ARG;
    }

    setInt(env, head, "D_ValWave", sor->nw > 0 ? sor->nw : (sor->aw + 5) / 10);
    setInt(env, head, "D_ValPulse", sor->pulse);
    setDouble(env, head, "D_ValRange", sor->ar > 0 ? timeToMeters(sor->ar, ior) : spacing * sor->pointCount);
    setDouble(env, head, "D_DeltDis", spacing);
    setDouble(env, head, "D_Ior", ior);
    setInt(env, head, "D_DataNum", (jint) sor->pointCount);
    setInt(env, head, "D_DTS", (jint) sor->dts);
    setInt(env, head, "D_LenUnit", unitIndex(sor->ud));
    setInt(env, head, "D_TestTime", sor->at / 10);

    setInt(env, headElse, "D_Mode", sor->hasHeadElse ? sor->mode : 0);
    setInt(env, headElse, "D_ValAtt", sor->hasHeadElse ? sor->attenuation : 0);
    setDouble(env, headElse, "D_Longitude", sor->hasHeadElse ? sor->longitude / 1e6 : 0);
    setDouble(env, headElse, "D_Latitude", sor->hasHeadElse ? sor->latitude / 1e6 : 0);

    setText(env, host, "H_SN", sor->sn);
    setText(env, host, "H_MFID", sor->mfid);
    setText(env, host, "H_OMID", sor->omid);
    setText(env, host, "H_SR", sor->sr);

    setText(env, fiber, "F_CID", sor->cid);
    setText(env, fiber, "F_FID", sor->fid);
    setInt(env, fiber, "F_FT", sor->ft);
    setText(env, fiber, "F_OL", sor->ol);
    setText(env, fiber, "F_TL", sor->tl);
    setText(env, fiber, "F_CCode", sor->ccd);
    setText(env, fiber, "F_CDF", sor->cdf);
    setText(env, fiber, "F_Operator", sor->op);
    setText(env, fiber, "F_CMT", sor->cmt);

    distance = calloc(n + 1, sizeof(float));
    splice = calloc(n + 1, sizeof(float));
    reflectance = calloc(n + 1, sizeof(float));
    link = calloc(n + 1, sizeof(float));
    average = calloc(n + 1, sizeof(float));
    index = calloc(n + 1, sizeof(jint));
    type = calloc(n + 1, sizeof(jint));
    if (!distance || !splice || !reflectance || !link || !average || !index || !type) {
        free(distance); free(splice); free(reflectance); free(link); free(average); free(index); free(type);
        return SOR_ERR_MEMORY;
    }
    for (int i = 0; i < n; i++) {
        double point = sor->ds > 0 ? (sor->eventTime[i] - sor->ao) * 10000.0 / sor->ds : 0;
        char kind = sor->eventCode[i][0];
        distance[i] = (float) (timeToMeters(sor->eventTime[i], ior) / 1000.0);
        splice[i] = sor->eventLoss[i] / 1000.0f;
        reflectance[i] = sor->eventReflectance[i] / 1000.0f;
        average[i] = sor->eventAttenuation[i] / 1000.0f;
        index[i] = point < 0 || sor->pointCount == 0 ? 0
                   : point > sor->pointCount - 1.0 ? (jint) sor->pointCount - 1 : (jint) lround(point);
        type[i] = kind == '1' ? 2 : kind == '2' ? 3 : splice[i] < 0 ? 1 : 0;
        /* loss up to and with the event: the fiber before it at its attenuation, then its own loss */
        link[i] = (i == 0 ? 0 : link[i - 1] + average[i] * (distance[i] - distance[i - 1])) + splice[i];
    }
    if (n > 0 && sor->hasSummary) {
        link[n - 1] = sor->endToEndLoss / 1000.0f;  /* the file's end-to-end loss is the total */
    }
    setInt(env, event, "E_Num", n);
    setInts(env, event, "E_Index", index, n);
    setInts(env, event, "E_Type", type, n);
    setFloats(env, event, "E_Distance", distance, n);
    setFloats(env, event, "E_SpliceLoss", splice, n);
    setFloats(env, event, "E_ReturnLoss", reflectance, n);
    setFloats(env, event, "E_LinkLoss", link, n);
    setFloats(env, event, "E_AverageLoss", average, n);
    free(distance); free(splice); free(reflectance); free(link); free(average); free(index); free(type);

    /* the buffer keeps its array when it already has the file's point count */
    bufferId = fieldId(env, data, "buffer", "[I");
    buffer = (*env)->GetObjectField(env, data, bufferId);
    if (buffer == NULL || (uint32_t) (*env)->GetArrayLength(env, buffer) != sor->pointCount) {
        buffer = (*env)->NewIntArray(env, (jsize) sor->pointCount);
        if (buffer == NULL) {
            return SOR_ERR_MEMORY;
        }
        (*env)->SetObjectField(env, data, bufferId, buffer);
    }
    points = malloc((sor->pointCount + 1) * sizeof(jint));
    if (points == NULL) {
        return SOR_ERR_MEMORY;
    }
    for (uint32_t i = 0; i < sor->pointCount; i++) {
        points[i] = 65535 - (jint) lround(sor->points[i] * (double) sor->scaleFactor / 1000.0);
    }
    (*env)->SetIntArrayRegion(env, buffer, 0, (jsize) sor->pointCount, points);
    free(points);
    return SOR_OK;
}

static int readDataSor(JNIEnv *env, jobject data, jint pointCount, Sor *sor) {
    jobject head = getPart(env, data, "head", "Head");
    jobject headElse = getPart(env, data, "headElse", "HeadElse");
    jobject host = getPart(env, data, "host", "Host");
    jobject fiber = getPart(env, data, "fiber", "Fiber");
    jobject event = getPart(env, data, "event", "Event");
    jintArray buffer = (*env)->GetObjectField(env, data, fieldId(env, data, "buffer", "[I"));
    double ior, spacing;
    float *values;
    jint *points;
    int n, length, unit;

    memset(sor, 0, sizeof(*sor));
    if (head == NULL || headElse == NULL || host == NULL || fiber == NULL || event == NULL) {
        return SOR_ERR_ARG;
    }
    ior = getDouble(env, head, "D_Ior");
    if (!(ior > 0)) {
        ior = 1.4682;
    }
    sor->gi = clampI32(ior * 100000.0);
    ior = sor->gi / 100000.0;
    spacing = getDouble(env, head, "D_DeltDis");

    sor->nw = getInt(env, head, "D_ValWave");
    sor->aw = sor->nw * 10;
    sor->pulse = getInt(env, head, "D_ValPulse");
    sor->ar = metersToTime(getDouble(env, head, "D_ValRange"), ior);
    sor->ds = metersToTime(spacing * 10000.0, ior);
    sor->dts = (uint32_t) getInt(env, head, "D_DTS");
    unit = getInt(env, head, "D_LenUnit");
    strcpy(sor->ud, UNITS[unit >= 0 && unit <= 2 ? unit : 0]);
    sor->at = getInt(env, head, "D_TestTime") * 10;

    sor->mode = getInt(env, headElse, "D_Mode");
    sor->attenuation = getInt(env, headElse, "D_ValAtt");
    sor->longitude = clampI32(getDouble(env, headElse, "D_Longitude") * 1e6);
    sor->latitude = clampI32(getDouble(env, headElse, "D_Latitude") * 1e6);

    getText(env, host, "H_SN", sor->sn, TEXT_MAX);
    getText(env, host, "H_MFID", sor->mfid, TEXT_MAX);
    getText(env, host, "H_OMID", sor->omid, TEXT_MAX);
    getText(env, host, "H_SR", sor->sr, TEXT_MAX);

    getText(env, fiber, "F_CID", sor->cid, TEXT_MAX);
    getText(env, fiber, "F_FID", sor->fid, TEXT_MAX);
    sor->ft = getInt(env, fiber, "F_FT");
    getText(env, fiber, "F_OL", sor->ol, TEXT_MAX);
    getText(env, fiber, "F_TL", sor->tl, TEXT_MAX);
    getText(env, fiber, "F_CCode", sor->ccd, TEXT_MAX);
    getText(env, fiber, "F_CDF", sor->cdf, sizeof(sor->cdf));
    getText(env, fiber, "F_Operator", sor->op, TEXT_MAX);
    getText(env, fiber, "F_CMT", sor->cmt, TEXT_MAX);

    /* events: as many as E_Num and every array hold */
    n = getInt(env, event, "E_Num");
    n = n < 0 ? 0 : n > 32767 ? 32767 : n;
    values = calloc(n + 1, sizeof(float));
    sor->eventTime = calloc(n + 1, sizeof(int32_t));
    sor->eventAttenuation = calloc(n + 1, sizeof(int));
    sor->eventLoss = calloc(n + 1, sizeof(int));
    sor->eventReflectance = calloc(n + 1, sizeof(int));
    sor->eventCode = calloc(n + 1, sizeof(*sor->eventCode));
    if (!values || !sor->eventTime || !sor->eventAttenuation || !sor->eventLoss || !sor->eventReflectance
        || !sor->eventCode) {
        free(values);
        return SOR_ERR_MEMORY;
    }
    length = getFloats(env, event, "E_Distance", "[F", values, n);
    n = length;
    for (int i = 0; i < n; i++) {
        sor->eventTime[i] = metersToTime(values[i] * 1000.0, ior);
    }
    n = getFloats(env, event, "E_AverageLoss", "[F", values, n);
    for (int i = 0; i < n; i++) {
        sor->eventAttenuation[i] = clampI16(values[i] * 1000.0);
    }
    n = getFloats(env, event, "E_SpliceLoss", "[F", values, n);
    for (int i = 0; i < n; i++) {
        sor->eventLoss[i] = clampI16(values[i] * 1000.0);
    }
    n = getFloats(env, event, "E_ReturnLoss", "[F", values, n);
    for (int i = 0; i < n; i++) {
        sor->eventReflectance[i] = clampI32(values[i] * 1000.0);
    }
    n = getFloats(env, event, "E_Type", "[I", values, n);
    for (int i = 0; i < n; i++) {
        int t = (int) values[i];
        sor->eventCode[i][0] = t == 2 ? '1' : t == 3 ? '2' : '0';
        sor->eventCode[i][1] = i == n - 1 ? 'E' : 'F';
        memcpy(sor->eventCode[i] + 2, "9999", 5);
    }
    if (n > 0 && getFloats(env, event, "E_LinkLoss", "[F", values, n) == n) {
        sor->endToEndLoss = clampI32(values[n - 1] * 1000.0);
    }
    sor->eventCount = n;
    free(values);

    /* points: the first pointCount of the buffer, all of it when pointCount is not above 0 */
    length = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);
    if (pointCount > 0 && pointCount < length) {
        length = pointCount;
    }
    sor->pointCount = (uint32_t) length;
    sor->points = malloc((size_t) (length + 1) * sizeof(uint16_t));
    points = malloc((size_t) (length + 1) * sizeof(jint));
    if (sor->points == NULL || points == NULL) {
        free(points);
        return SOR_ERR_MEMORY;
    }
    if (length > 0) {
        (*env)->GetIntArrayRegion(env, buffer, 0, length, points);
    }
    for (int i = 0; i < length; i++) {
        int level = 65535 - points[i];
        sor->points[i] = (uint16_t) (level < 0 ? 0 : level > 65535 ? 65535 : level);
    }
    free(points);
    sor->scaleFactor = 1000;
    return SOR_OK;
}

/* ------------------------------------------------------------------ NNdkJni */

#define JNI_NAME(name) Java_com_bradafen_iot_app_extend_NNdkJni_##name

JNIEXPORT jint JNICALL JNI_NAME(IsSor)(JNIEnv *env, jobject thiz, jstring path) {
    const char *file;
    Sor sor;
    int ret;
    file = utf(env, path);
    if (file == NULL) {
        return SOR_ERR_ARG;
    }
    ret = parseSor(file, &sor);
    (*env)->ReleaseStringUTFChars(env, path, file);
    sorFree(&sor);
    return ret;
}

JNIEXPORT jint JNICALL JNI_NAME(getSorDataPointCount)(JNIEnv *env, jobject thiz, jstring path) {
    const char *file;
    Sor sor;
    int ret;
    file = utf(env, path);
    if (file == NULL) {
        return -SOR_ERR_ARG;
    }
    ret = parseSor(file, &sor);
    (*env)->ReleaseStringUTFChars(env, path, file);
    ret = ret == SOR_OK ? (jint) sor.pointCount : -ret;
    sorFree(&sor);
    return ret;
}

/* Fills the DataSor from the file; the buffer gets every point of the file. */
JNIEXPORT jint JNICALL JNI_NAME(NReadSor)(JNIEnv *env, jobject thiz, jstring path, jobject data, jint flag) {
    const char *file;
    Sor sor;
    int ret;
    if (data == NULL) {
        return SOR_ERR_ARG;
    }
    file = utf(env, path);
    if (file == NULL) {
        return SOR_ERR_ARG;
    }
    ret = parseSor(file, &sor);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (ret == SOR_OK) {
        ret = fillDataSor(env, data, &sor);
    }
    sorFree(&sor);
    return ret;
}

/* Writes the DataSor with the first flag points of its buffer (all of them when flag is not above 0). */
JNIEXPORT jint JNICALL JNI_NAME(NWriteSor)(JNIEnv *env, jobject thiz, jstring path, jobject data, jint flag) {
    const char *file;
    Sor sor;
    int ret;
    if (data == NULL) {
        return SOR_ERR_ARG;
    }
    file = utf(env, path);
    if (file == NULL) {
        return SOR_ERR_ARG;
    }
    ret = readDataSor(env, data, flag, &sor);
    if (ret == SOR_OK) {
        ret = writeSor(file, &sor);
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
    sorFree(&sor);
    return ret;
}

/* Key slot buffSize (a line number, 0-based) of authorize.keys in context.getFilesDir(); null when the
 * file, the line or the key on it is missing. */
JNIEXPORT jstring JNICALL JNI_NAME(NGetAuthorizeKey)(JNIEnv *env, jobject thiz, jobject context, jint slot) {
    jmethodID method;
    jobject dir;
    jstring dirPath;
    const char *chars;
    char *path, *line = NULL;
    size_t capacity = 0;
    ssize_t length = -1;
    jstring key = NULL;
    FILE *f;

    if (context == NULL || slot < 0) {
        return NULL;
    }
    method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getFilesDir", "()Ljava/io/File;");
    dir = method == NULL ? NULL : (*env)->CallObjectMethod(env, context, method);
    if ((*env)->ExceptionCheck(env) || dir == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;");
    dirPath = method == NULL ? NULL : (*env)->CallObjectMethod(env, dir, method);
    if ((*env)->ExceptionCheck(env) || dirPath == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, dirPath, NULL);
    if (chars == NULL) {
        return NULL;
    }
    path = malloc(strlen(chars) + sizeof("/authorize.keys"));
    if (path != NULL) {
        strcpy(path, chars);
        strcat(path, "/authorize.keys");
    }
    (*env)->ReleaseStringUTFChars(env, dirPath, chars);
    f = path == NULL ? NULL : fopen(path, "r");
    free(path);
    if (f == NULL) {
        return NULL;
    }
    for (int i = 0; i <= slot; i++) {
        length = getline(&line, &capacity, f);
        if (length < 0) {
            break;
        }
    }
    fclose(f);
    while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
        line[--length] = 0;
    }
    if (length > 0) {
        key = (*env)->NewStringUTF(env, line);
    }
    free(line);
    return key;
}

/* The instrument's flash and serial device: not on this machine. */
JNIEXPORT jint JNICALL JNI_NAME(NInit)(JNIEnv *env, jobject thiz) {
    return -1;
}

JNIEXPORT jstring JNICALL JNI_NAME(ch1)(JNIEnv *env, jobject thiz, jint value) {
    return NULL;
}

JNIEXPORT jint JNICALL JNI_NAME(mtdOpen)(JNIEnv *env, jobject thiz, jint n) {
    return -1;
}

JNIEXPORT jint JNICALL JNI_NAME(mtdClose)(JNIEnv *env, jobject thiz, jint n) {
    return -1;
}

JNIEXPORT jint JNICALL JNI_NAME(mtdWrite)(JNIEnv *env, jobject thiz, jint n, jbyteArray buf, jint size) {
    return -1;
}

JNIEXPORT jint JNICALL JNI_NAME(mtdRead)(JNIEnv *env, jobject thiz, jint n, jbyteArray buf, jint size) {
    return -1;
}

JNIEXPORT jint JNICALL JNI_NAME(mtdMemerase)(JNIEnv *env, jobject thiz, jint n, jint start, jint length) {
    return -1;
}
