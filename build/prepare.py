#!/usr/bin/env python3
"""Prepares the Maven build (run by exec-maven-plugin at generate-sources).

1. target/gen-src: links to every source of src/main/java and stubs/src/main/java that build/left-out.txt
   does not list, so that the Kotlin and the Java compiler read the same set.
2. Each AAR in target/aars (copied there by maven-dependency-plugin): its classes.jar (and libs/*.jar)
   unpacked into target/aar-classes and copied into target/classes (target/test-aar-classes for test AARs),
   the support-library ones jetified, its res/ into target/aar-res with
   the rewrites Debian's aapt 1 needs.
3. aapt: R for the app package and every package in EXTRA_PACKAGES into target/gen-r, and the resource apk
   target/resources.ap_ that Robolectric reads through com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
APP_PACKAGE = 'com.mibetro.midrive.app'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SOURCE_ROOTS = ['src/main/java', 'stubs/src/main/java']
# R packages that the app's code imports besides APP_PACKAGE
EXTRA_PACKAGES = [
    'com.mibetro.midrive.base', 'com.mibetro.midrive.app.map', 'com.mibetro.midrive.viewer',
    'com.mibetro.dashcam', 'com.mibetro.airpurifier', 'com.mibetro.powerstation', 'com.mibetro.tirepressure',
    'com.mibetro.ble.core', 'com.mibetro.app.flutter', 'com.scwang.smartrefresh.horizontal', 'com.meldenix.socket',
]
TEST_AARS = ('monitor-',)
# class folders of AARs published against the old support library (build/Jetify.java)
JETIFY = ['com/scwang', 'com/alibaba/android']


def left_out():
    path = os.path.join(ROOT, 'build', 'left-out.txt')
    out = set()
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(line)
    return out


def link_sources():
    dest = os.path.join(TARGET, 'gen-src')
    shutil.rmtree(dest, ignore_errors=True)
    skip = left_out()
    count = 0
    for root in SOURCE_ROOTS:
        base = os.path.join(ROOT, root)
        for dirpath, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                src = os.path.join(dirpath, f)
                rel = os.path.relpath(src, ROOT)
                if rel in skip:
                    continue
                to = os.path.join(dest, os.path.relpath(src, base))
                os.makedirs(os.path.dirname(to), exist_ok=True)
                if os.path.lexists(to):
                    sys.exit('prepare: %s stands in two source roots' % os.path.relpath(src, base))
                os.symlink(src, to)
                count += 1
    print('prepare: %d sources, %d left out' % (count, len(skip)))


_framework_attrs = None


def framework_attrs():
    """The attr names framework-res (API 29) defines."""
    global _framework_attrs
    if _framework_attrs is None:
        dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        _framework_attrs = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump))
    return _framework_attrs


def drop_newer_android_attrs(text):
    """Attributes of the android namespace newer than API 29 (e.g. android:lStar) dropped: declared, styled and set."""
    known = framework_attrs()
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if m.group(1) not in known else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: '' if m.group(1) not in known else m.group(0), text)
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if m.group(1) not in known else m.group(0), text)


def fix_res(res_dir):
    """The rewrites Debian's aapt 1 needs in library res."""
    for dirpath, _, files in os.walk(res_dir):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dirpath, f)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr ((?:format="[^"]*" )?)name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', new)
            new = drop_newer_android_attrs(new)
            if os.path.basename(dirpath).startswith('layout'):
                new = new.replace('"@id/', '"@+id/')

            def dedupe(m):
                seen, parts = set(), []
                for a in re.finditer(r'<attr\b([^>]*?)(/>|>.*?</attr>)', re.sub(r'<!--.*?-->', '', m.group(2), flags=re.S), re.S):
                    attr = re.search(r'name="([^"]+)"', a.group(1)).group(1)
                    if attr not in seen:
                        seen.add(attr)
                        parts.append(a.group(0))
                return m.group(1) + '\n'.join(parts) + m.group(3)
            new = re.sub(r'(<declare-styleable[^>]*[^/]>)(.*?)(</declare-styleable>)', dedupe, new, flags=re.S)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def unpack_aars():
    aars = os.path.join(TARGET, 'aars')
    res_dirs, packages, fresh = [], [], False
    if not os.path.isdir(aars):
        return res_dirs, packages
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        aar = os.path.join(aars, name)
        out = os.path.join(TARGET, 'aar', name[:-4])
        stamp = os.path.join(out, '.unpacked')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_res(os.path.join(out, 'res'))
            classes = os.path.join(TARGET, 'test-aar-classes' if name.startswith(TEST_AARS) else 'aar-classes')
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [m for m in z.namelist() if not m.startswith('META-INF/')])
                        # Kotlin finds top-level functions through META-INF/*.kotlin_module; AARs share some
                        # of those names (core_release), so each is kept under its AAR's name
                        for m in z.namelist():
                            if m.startswith('META-INF/') and m.endswith('.kotlin_module'):
                                to = os.path.join(classes, 'META-INF', '%s-%s' % (name[:-4], os.path.basename(m)))
                                os.makedirs(os.path.dirname(to), exist_ok=True)
                                with open(to, 'wb') as f:
                                    f.write(z.read(m))
            open(stamp, 'w').close()
            fresh = True
        if name.startswith(TEST_AARS):
            continue
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            m = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read())
            if m:
                packages.append(m.group(1))
    if fresh:
        tools = os.path.join(TARGET, 'build-tools')
        subprocess.run(['java', '-cp', ':'.join(os.path.join(tools, j) for j in ('asm.jar', 'asm-tree.jar', 'asm-commons.jar')),
                        os.path.join(ROOT, 'build', 'Jetify.java'), os.path.join(TARGET, 'aar-classes')] + JETIFY, check=True)
    return res_dirs, packages


# android attrs newer than API 29 that library code reads through R.styleable, with their ids in Robolectric's framework
NEWER_ANDROID_ATTRS = {'lStar': 0x01010647}


def restore_newer_android_attrs(gen_r):
    """Puts back into the R styleables the android attrs drop_newer_android_attrs took out of the res (as the AARs' R.txt list them)."""
    wanted = {}
    for txt in glob.glob(os.path.join(TARGET, 'aar', '*', 'R.txt')):
        for styleable, attr in re.findall(r'int styleable (\w+)_android_(\w+) \d+', open(txt, encoding='utf-8').read()):
            if attr in NEWER_ANDROID_ATTRS:
                wanted.setdefault(styleable, set()).add(attr)
    for dirpath, _, files in os.walk(gen_r):
        for f in files:
            p = os.path.join(dirpath, f)
            text = open(p, encoding='utf-8').read()
            for styleable, attrs in wanted.items():
                m = re.search(r'public static final int\[\] %s = \{([^}]*)\};' % styleable, text)
                if not m:
                    continue
                ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
                names = {int(i): n for n, i in re.findall(r'public static final int (%s_\w+) = (\d+);' % styleable, text)}
                entries = [(ids[i], names.get(i)) for i in range(len(ids))]
                entries += [(NEWER_ANDROID_ATTRS[a], '%s_android_%s' % (styleable, a)) for a in sorted(attrs)
                            if '%s_android_%s' % (styleable, a) not in names.values()]
                entries.sort()
                text = text[:m.start(1)] + ', '.join('0x%08x' % e[0] for e in entries) + text[m.end(1):]
                for n in names.values():
                    text = re.sub(r'public static final int %s = \d+;' % n, '', text)
                decl = ''.join('\n        public static final int %s = %d;' % (e[1], i) for i, e in enumerate(entries) if e[1])
                end = text.index('};', m.start()) + 2
                text = text[:end] + decl + text[end:]
            open(p, 'w', encoding='utf-8').write(text)


def run_aapt(res_dirs, packages):
    manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
    gen_r = os.path.join(TARGET, 'gen-r')
    shutil.rmtree(gen_r, ignore_errors=True)
    os.makedirs(gen_r)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen_r, '-F', apk,
           '--custom-package', APP_PACKAGE,
           '--extra-packages', ':'.join(EXTRA_PACKAGES + [p for p in packages if p != APP_PACKAGE])]
    app_res = os.path.join(ROOT, 'src/main/res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('prepare: aapt failed')
    restore_newer_android_attrs(gen_r)
    props = os.path.join(TARGET, 'classes', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_assets=%s\n' % (assets if os.path.isdir(assets) else os.path.join(TARGET, 'no-assets')))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    os.makedirs(TARGET, exist_ok=True)
    link_sources()
    res_dirs, packages = unpack_aars()
    shutil.copytree(os.path.join(TARGET, 'aar-classes'), os.path.join(TARGET, 'classes'), dirs_exist_ok=True)
    run_aapt(res_dirs, packages)
