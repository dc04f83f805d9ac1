#!/usr/bin/env python3
"""Writes a placeholder drawable: one solid square PNG of the given colour.
Usage: python3 tools/placeholder.py NAME RRGGBB [SIZE]  -> src/main/res/drawable/NAME.png"""
import os, struct, sys, zlib

name, colour = sys.argv[1], bytes.fromhex(sys.argv[2])
size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
row = b"\0" + colour * size
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
       + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))
os.makedirs("src/main/res/drawable", exist_ok=True)
open(f"src/main/res/drawable/{name}.png", "wb").write(png)
