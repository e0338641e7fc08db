#!/usr/bin/env python3
"""Writes fixture.sor: a small Telcordia SR-4731 issue 2 trace (1000 points, 1 m apart, three
events), built field by field from the format's description, independent of the app's writer.
Run from this directory: python3 make_fixture.py"""
import struct

C = 299792458.0
IOR = 1.4682


def text(s):
    return s.encode("ascii") + b"\0"


def time_of(meters):
    """100 ps units light takes to go that far in the fiber"""
    return round(meters * IOR / C * 1e10)


gen = (text("GenParams") + b"EN" + text("CABLE-01") + text("F-07") + struct.pack("<hh", 652, 1550)
       + text("Site A") + text("Site B") + text("CC-9") + b"BC" + struct.pack("<ii", 0, 0)
       + text("Tester") + text("fixture trace"))

sup = (text("SupParams") + text("Supplier") + text("MF-100") + text("SN123") + text("OM-2")
       + text("OMSN9") + text("1.2.3") + text(""))

POINTS = 1000
DS = time_of(1.0 * 10000)  # time for 10000 points, 1 m apart
fxd = (text("FxdParams") + struct.pack("<I", 1700000000) + b"km" + struct.pack("<h", 15500)
       + struct.pack("<ii", 0, 0) + struct.pack("<h", 1) + struct.pack("<h", 100)
       + struct.pack("<i", DS) + struct.pack("<i", POINTS) + struct.pack("<i", round(IOR * 100000))
       + struct.pack("<h", 800) + struct.pack("<i", 1000) + struct.pack("<H", 150)
       + struct.pack("<i", time_of(1000.0)) + struct.pack("<i", 0) + struct.pack("<i", 0)
       + struct.pack("<HhHHHH", 0, 1000, 0, 50, 65000, 3000) + b"ST" + struct.pack("<iiii", 0, 0, 0, 0))

# number, distance m, attenuation dB/km x1000, loss dB x1000, reflectance dB x1000, code
events = [(1, 0.0, 0, 500, -45000, "1F9999"),
          (2, 400.0, 350, 120, 0, "0F9999"),
          (3, 900.0, 340, 0, -30000, "1E9999")]
key = text("KeyEvents") + struct.pack("<h", len(events))
for number, meters, attenuation, loss, reflectance, code in events:
    key += (struct.pack("<hihhi", number, time_of(meters), attenuation, loss, reflectance)
            + code.encode("ascii") + b"LS" + struct.pack("<iiiii", 0, 0, 0, 0, 0) + text(""))
key += struct.pack("<iiiHii", 930, 0, time_of(900.0), 40000, 0, time_of(900.0))

# loss in 0.001 dB: 0.35 dB/km down to the end at 900 m, then the noise floor
levels = [5000 + round(i * 0.35) if i <= 900 else 40000 for i in range(POINTS)]
pts = text("DataPts") + struct.pack("<IhIH", POINTS, 1, POINTS, 1000) + struct.pack("<%dH" % POINTS, *levels)

blocks = [("GenParams", gen), ("SupParams", sup), ("FxdParams", fxd), ("KeyEvents", key), ("DataPts", pts)]
cksum_size = len(text("Cksum")) + 2
entries = b"".join(text(name) + struct.pack("<hi", 200, len(data)) for name, data in blocks)
entries += text("Cksum") + struct.pack("<hi", 200, cksum_size)
map_size = len(text("Map")) + 2 + 4 + 2 + len(entries)
body = text("Map") + struct.pack("<hih", 200, map_size, len(blocks) + 2) + entries
body += b"".join(data for _, data in blocks) + text("Cksum")


def crc16(data):
    crc = 0xFFFF
    for byte in data:
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021) if crc & 0x8000 else crc << 1
            crc &= 0xFFFF
    return crc


with open("fixture.sor", "wb") as f:
    f.write(body + struct.pack("<H", crc16(body)))
