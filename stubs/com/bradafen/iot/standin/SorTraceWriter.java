/*
 * Stand-in, not a real instrument: the OTDR device stand-in's measurement. It computes the trace of
 * the device's simulated fibre (attenuation, splices, connectors, end) for the requested
 * wavelength, pulse width and range, and writes it as a .sor file of the Telcordia SR-4731 issue 2
 * format (blocks Map, GenParams, SupParams, FxdParams, KeyEvents, DataPts, Cksum; integers little
 * endian, strings zero terminated, times in 100 ps units one way at the group index), plus the
 * app's own HeadElse block before Cksum with the test mode (NBaseOTParameter.TestModeDefine).
 */
package com.bradafen.iot.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SorTraceWriter {
    private static final double LIGHT_SPEED = 299792458.0;
    private static final int REVISION = 200;
    private static final double START_LOSS = 2.0;

    private final String serialNumber;
    private final String modelCode;
    /** {distance m, loss dB, reflectance dB (0 non-reflective)}, by distance; the last one is the fibre's end. */
    private final double[][] fibreEvents;

    SorTraceWriter(String serialNumber, String modelCode, double[][] fibreEvents) {
        this.serialNumber = serialNumber;
        this.modelCode = modelCode;
        this.fibreEvents = fibreEvents;
    }

    static double attenuation(int waveLength) {
        switch (waveLength) {
            case 850: return 2.5;
            case 1300: return 0.8;
            case 1310: return 0.35;
            case 1490: return 0.24;
            case 1550: return 0.20;
            case 1625: return 0.22;
            case 1650: return 0.25;
            default: return 0.3;
        }
    }

    /**
     * @param range acquisition range, m
     * @param ior group index
     * @param testTime averaging time, s
     * @param testMode NBaseOTParameter.TestModeDefine value
     */
    byte[] write(int waveLength, int pulseWidth, float range, double ior, int testTime, int testMode) {
        double alpha = attenuation(waveLength);
        double dynamicRange = Math.min(60, 20 + 4 * Math.log(Math.max(pulseWidth, 1) / 5.0) / Math.log(2));
        double spacing = Math.max(0.125, range / 16000.0);
        int count = (int) Math.round(range / spacing) + 1;
        int dataSpacing = (int) Math.round(spacing * ior / LIGHT_SPEED * 1e14);
        spacing = dataSpacing / 1e14 * LIGHT_SPEED / ior;
        double pulseLength = Math.max(pulseWidth * 1e-9 * LIGHT_SPEED / ior / 2, spacing);

        // the events the trace shows: inside the range and above the noise floor
        List<double[]> events = new ArrayList<>();
        double cumulative = 0;
        for (double[] event : fibreEvents) {
            if (event[0] > range || alpha * event[0] / 1000 + cumulative > dynamicRange - 3) {
                break;
            }
            events.add(event);
            cumulative += event[1];
        }
        boolean endSeen = events.size() == fibreEvents.length;
        double fibreEnd = endSeen ? fibreEvents[fibreEvents.length - 1][0] : Double.MAX_VALUE;

        Random noise = new Random(((long) waveLength * 31 + pulseWidth) * 31 + (long) range + serialNumber.hashCode());
        int[] points = new int[count];
        for (int i = 0; i < count; i++) {
            double distance = i * spacing;
            double loss;
            if (distance <= fibreEnd) {
                loss = START_LOSS + alpha * distance / 1000;
                for (double[] event : events) {
                    if (event[0] < distance) {
                        loss += event[1];
                    }
                }
                double depth = loss - START_LOSS;
                loss += noise.nextGaussian() * (0.003 + 0.5 * Math.pow(10, (depth - dynamicRange) / 5));
            } else {
                loss = START_LOSS + dynamicRange + noise.nextGaussian() * 0.5;
            }
            // the front panel's reflection and each reflective event rise above the backscatter
            loss -= peak(distance, 0, 15, pulseLength);
            for (double[] event : events) {
                if (event[2] != 0) {
                    loss -= peak(distance, event[0], Math.max(0.5, (60 + event[2]) / 2), pulseLength);
                }
            }
            points[i] = (int) Math.max(0, Math.min(65535, Math.round(loss * 1000)));
        }

        byte[] genParams = genParams(waveLength);
        byte[] supParams = supParams();
        byte[] fxdParams = fxdParams(waveLength, pulseWidth, range, ior, testTime, dataSpacing, count, dynamicRange);
        byte[] keyEvents = keyEvents(events, endSeen, alpha, ior, range);
        byte[] dataPts = dataPts(points);
        // HeadElse: test mode, attenuation and test position (longitude, latitude in 1e-6 degrees)
        byte[] headElse = new Block("HeadElse").u16(testMode).u16(0).i32(0).i32(0).bytes();
        String[] names = {"GenParams", "SupParams", "FxdParams", "KeyEvents", "DataPts", "HeadElse", "Cksum"};
        int[] sizes = {genParams.length, supParams.length, fxdParams.length, keyEvents.length, dataPts.length, headElse.length, 8};

        Block map = new Block("Map");
        int mapSize = 4 + 2 + 4 + 2;
        for (String name : names) {
            mapSize += name.length() + 1 + 2 + 4;
        }
        map.u16(REVISION).i32(mapSize).u16(names.length + 1);
        for (int i = 0; i < names.length; i++) {
            map.string(names[i]).u16(REVISION).i32(sizes[i]);
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] block : new byte[][]{map.bytes(), genParams, supParams, fxdParams, keyEvents, dataPts, headElse}) {
            file.write(block, 0, block.length);
        }
        byte[] id = "Cksum\0".getBytes(StandardCharsets.US_ASCII);
        file.write(id, 0, id.length);
        int crc = crc16(file.toByteArray());
        file.write(crc & 0xff);
        file.write((crc >> 8) & 0xff);
        return file.toByteArray();
    }

    private static double peak(double distance, double at, double height, double pulseLength) {
        if (distance < at) {
            return 0;
        }
        if (distance <= at + pulseLength) {
            return height;
        }
        double tail = distance - at - pulseLength;
        return tail < pulseLength ? height * (1 - tail / pulseLength) : 0;
    }

    private byte[] genParams(int waveLength) {
        return new Block("GenParams").chars("EN").string("CABLE-01").string("FIBER-01").u16(652).u16(waveLength)
                .string("A").string("B").string("").chars("BC").i32(0).i32(0)
                .string("").string("measured by " + serialNumber).bytes();
    }

    private byte[] supParams() {
        return new Block("SupParams").string("Bradafen Optics").string(modelCode).string(serialNumber)
                .string("OM-2001").string(serialNumber + "-M").string("2.1.0").string("cloud stand-in").bytes();
    }

    private byte[] fxdParams(int waveLength, int pulseWidth, float range, double ior, int testTime,
                             int dataSpacing, int count, double dynamicRange) {
        return new Block("FxdParams")
                .i32((int) (System.currentTimeMillis() / 1000))
                .chars("mt")
                .u16(waveLength * 10)
                .i32(0).i32(0)
                .u16(1).u16(pulseWidth).i32(dataSpacing).i32(count)
                .i32((int) Math.round(ior * 100000))
                .u16(waveLength >= 1450 ? 817 : 794)
                .i32(testTime * 1000)
                .u16(testTime * 10)
                .i32(time(range, ior))
                .i32(Math.round(range))
                .i32(0)
                .u16((int) Math.round((START_LOSS + dynamicRange) * 1000)).u16(1000)
                .u16(0)
                .u16(50).u16(65000).u16(3000)
                .chars("ST")
                .i32(0).i32(0).i32(0).i32(0)
                .bytes();
    }

    private byte[] keyEvents(List<double[]> events, boolean endSeen, double alpha, double ior, float range) {
        Block block = new Block("KeyEvents").u16(events.size());
        double total = 0;
        for (int i = 0; i < events.size(); i++) {
            double[] event = events.get(i);
            boolean end = endSeen && i == events.size() - 1;
            String code = (event[2] != 0 ? "1" : "0") + (end ? "E" : "F") + "9999";
            block.u16(i + 1).i32(time(event[0], ior)).u16((int) Math.round(alpha * 1000))
                    .u16((int) Math.round(event[1] * 1000)).i32((int) Math.round(event[2] * 1000))
                    .chars(code).chars("LS").i32(0).i32(0).i32(0).i32(0).i32(0).string("");
            total += event[1];
        }
        double last = endSeen ? events.get(events.size() - 1)[0] : range;
        total += alpha * last / 1000;
        return block.i32((int) Math.round(total * 1000)).i32(0).i32(time(last, ior))
                .u16(endSeen ? 38000 : 45000).i32(0).i32(time(last, ior)).bytes();
    }

    private static byte[] dataPts(int[] points) {
        Block block = new Block("DataPts").i32(points.length).u16(1).i32(points.length).u16(1000);
        for (int point : points) {
            block.u16(point);
        }
        return block.bytes();
    }

    /** One way light time over the distance, in 100 ps units. */
    private static int time(double distance, double ior) {
        return (int) Math.round(distance * ior / LIGHT_SPEED * 1e10);
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of everything before the checksum. */
    private static int crc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    private static class Block {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Block(String id) {
            string(id);
        }

        Block string(String text) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            out.write(data, 0, data.length);
            out.write(0);
            return this;
        }

        Block chars(String text) {
            byte[] data = text.getBytes(StandardCharsets.US_ASCII);
            out.write(data, 0, data.length);
            return this;
        }

        Block u16(int value) {
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
            return this;
        }

        Block i32(int value) {
            u16(value & 0xffff);
            return u16((value >> 16) & 0xffff);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
