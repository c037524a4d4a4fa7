#!/usr/bin/env python3
# What Jetifier did to the ARouter compiler in the app's original Gradle build
# (android.enableJetifier): arouter-compiler 1.5.2 accepts a @Route on a fragment only when the
# class is an android.support.v4.app.Fragment; the app's route targets (its dialogs) are
# androidx.fragment.app.Fragment. This renames that one class name in the compiler's class files,
# as Jetifier maps it, so that it routes androidx fragments (RouteType.FRAGMENT). The runtime side
# (arouter-api) creates a fragment route's class whatever its type, so it needs no change.
# Usage: jetify-arouter.py ARouter-compiler.jar   (rewritten in place; running it twice is harmless)
import sys
import zipfile

OLD = b'android.support.v4.app.Fragment'
NEW = b'androidx.fragment.app.Fragment'


def utf8_constant(text):
    # a class file constant pool entry: tag 1 (Utf8), u2 length, the bytes
    return b'\x01' + len(text).to_bytes(2, 'big') + text


jar = sys.argv[1]
with zipfile.ZipFile(jar) as source:
    entries = [(info, source.read(info)) for info in source.infolist()]
changed = False
with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as out:
    for info, data in entries:
        if info.filename.endswith('.class') and utf8_constant(OLD) in data:
            data = data.replace(utf8_constant(OLD), utf8_constant(NEW))
            changed = True
        out.writestr(info, data)
print('jetify-arouter: %s %s' % (jar, 'rewritten' if changed else 'already jetified'))
