#!/usr/bin/env python3
"""The part of Jetifier that this build needs. The app was built with Jetifier, which rewrites the
support-library references of libraries to androidx. ARouter 1.5.2 knows fragments only as
android.app.Fragment and android.support.v4.app.Fragment: its compiler (Consts) refuses @Route on
an androidx fragment, and its runtime (_ARouter) sets no arguments on one. This rewrites the
support-v4 Fragment to androidx's in the constant pools of the given class files.
Usage: jetify.py CLASS_FILE...
"""
import struct
import sys

MAPPING = [(b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment'),
           (b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment')]
# bytes that follow the tag of each non-UTF8 constant pool entry
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10])
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in MAPPING:
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + SIZES[tag]]
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


if __name__ == '__main__':
    for path in sys.argv[1:]:
        with open(path, 'rb') as f:
            data = f.read()
        with open(path, 'wb') as f:
            f.write(jetify(data))
