#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): python3 prepare.py <basedir> <target>.

1. Sources: src/main/java and stubs/ (but stubs/backend, a test source root) minus build-support/out-of-build.txt
   -> <target>/src-main (hard links).
2. AARs (copied by maven-dependency-plugin to <target>/aar/{main,test}): classes.jar and libs/*.jar are
   unpacked into <target>/classes (test-only AARs into <target>/test-classes), res/ is kept for aapt.
3. Resources: the app's res/ and the AARs' res/ rewritten for Debian's aapt v1, packaged against
   framework-res.apk into <target>/aapt/resources.ap_ with R.txt.
4. R classes for the app, every AAR package and the own packages that read R, compiled with javac.
5. test_config.properties, which tells Robolectric where the manifest, resources and assets are.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE, TARGET = sys.argv[1], sys.argv[2]
APP_PACKAGE = 'com.jalvofen.panda'
# Own packages that read R without holding an R.java of their own.
OWN_R_PACKAGES = ['com.jalvofen.libbaseimpl', 'io.cloudx.sdk', 'com.jalvofen.web.page', 'ai.fennevan.bugtags']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
V31_UP = re.compile(r'-v3[1-9]\b')
LSTAR_ID = 0x01010647


def out_list():
    path = os.path.join(BASE, 'build-support', 'out-of-build.txt')
    names = set()
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                names.add(line)
    return names


def link_sources():
    dest = os.path.join(TARGET, 'src-main')
    shutil.rmtree(dest, ignore_errors=True)
    excluded = out_list()
    committed_r = set()
    for root in ('src/main/java', 'stubs'):
        top = os.path.join(BASE, root)
        for dirpath, dirs, files in os.walk(top):
            if dirpath == os.path.join(BASE, 'stubs'):
                dirs[:] = [d for d in dirs if d != 'backend']  # test scope: see pom.xml
            for name in files:
                if not name.endswith(('.kt', '.java')):
                    continue
                src = os.path.join(dirpath, name)
                rel = os.path.relpath(src, BASE)
                if rel in excluded:
                    continue
                inner = os.path.relpath(src, top)
                if name == 'R.java':
                    committed_r.add(os.path.dirname(inner).replace(os.sep, '.'))
                out = os.path.join(dest, inner)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                os.link(src, out)
    return committed_r


def stamp_changed(path, content):
    old = open(path).read() if os.path.exists(path) else None
    if old != content:
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write(content)
        return True
    return False


def aar_order():
    """AAR file stems in pom order (dependents first)."""
    pom = open(os.path.join(BASE, 'pom.xml'), encoding='utf-8').read()
    order = []
    for m in re.finditer(r'<dependency>(.*?)</dependency>', pom, re.S):
        block = m.group(1)
        if '<type>aar</type>' not in block:
            continue
        g = re.search(r'<groupId>(.*?)</groupId>', block).group(1)
        a = re.search(r'<artifactId>(.*?)</artifactId>', block).group(1)
        order.append(f'{g}.{a}')
    return order


def explode_aars():
    main_dir, test_dir = os.path.join(TARGET, 'aar', 'main'), os.path.join(TARGET, 'aar', 'test')
    main = {f[:-4] for f in os.listdir(main_dir) if f.endswith('.aar')} if os.path.isdir(main_dir) else set()
    test = {f[:-4] for f in os.listdir(test_dir) if f.endswith('.aar')} if os.path.isdir(test_dir) else set()
    xdir = os.path.join(TARGET, 'aar-x')
    state = ''.join(sorted(f'{n}:{os.path.getmtime(os.path.join(main_dir if n in main else test_dir, n + ".aar"))}\n'
                           for n in main | test))
    stamp = os.path.join(TARGET, 'aar', '.exploded')
    changed = not os.path.exists(stamp) or open(stamp).read() != state
    if changed:
        shutil.rmtree(xdir, ignore_errors=True)
        for name in sorted(main | test):
            aar = os.path.join(main_dir if name in main else test_dir, name + '.aar')
            into = os.path.join(xdir, name)
            with zipfile.ZipFile(aar) as z:
                z.extractall(into)
            classes_out = os.path.join(TARGET, 'classes' if name in main else 'test-classes')
            jars = [os.path.join(into, 'classes.jar')]
            libs = os.path.join(into, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if not os.path.exists(jar):
                    continue
                with zipfile.ZipFile(jar) as z:
                    for info in z.infolist():
                        if info.is_dir() or info.filename in ('META-INF/MANIFEST.MF', 'module-info.class') \
                                or info.filename.endswith('/module-info.class'):
                            continue
                        z.extract(info, classes_out)
        with open(stamp, 'w') as f:
            f.write(state)
    listed = aar_order()
    order = [n for n in listed if n in main] + sorted(n for n in main if n not in listed)
    return order, changed


# ---------- resource rewriting for aapt v1 ----------

def read(path):
    return open(path, encoding='utf-8').read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def fix_res_dir(res, macros):
    """Rewrites one res/ tree in place. Returns resources defined only in deleted -v31+ folders."""
    deleted = []
    for d in os.listdir(res):
        if V31_UP.search(d):
            deleted.append(d)
    removed = set()
    for d in deleted:
        path = os.path.join(res, d)
        removed |= defined_in_dir(path, d)
        shutil.rmtree(path)
    for dirpath, _, files in os.walk(res):
        is_values = os.path.basename(dirpath).startswith('values')
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(dirpath, name)
            text = read(path)
            new = text
            if '@macro/' in new:
                for _ in range(3):
                    new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
            if is_values:
                new = re.sub(r'<macro\b[^>]*?(/>|>.*?</macro>)', '', new, flags=re.S)
                new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', new)
                new = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', new)
                new = re.sub(r'<dimen\s+name="([^"]+)">\s*([\d.]+%)\s*</dimen>',
                             r'<item type="dimen" name="\1">\2</item>', new)
                new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
            else:
                new = new.replace('="@id/', '="@+id/')
            if new != text:
                write(path, new)
    return removed


def defined_in_dir(path, dirname):
    kind = dirname.split('-')[0]
    names = set()
    for name in os.listdir(path):
        full = os.path.join(path, name)
        if kind != 'values':
            names.add((kind, name.split('.')[0]))
            continue
        try:
            root = ET.parse(full).getroot()
        except ET.ParseError:
            continue
        for el in root:
            n = el.get('name')
            if not n:
                continue
            t = el.get('type') if el.tag == 'item' else el.tag
            if t == 'declare-styleable':
                continue
            names.add((t, n))
    return names


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for dirpath, _, files in os.walk(res):
            if not os.path.basename(dirpath).startswith('values'):
                continue
            for name in files:
                if name.endswith('.xml'):
                    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', read(os.path.join(dirpath, name)), re.S):
                        macros[m.group(1)] = m.group(2).strip()
    return macros


def all_defined(res_dirs):
    names = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            if os.path.isdir(os.path.join(res, d)):
                names |= defined_in_dir(os.path.join(res, d), d)
    return names


PLACEHOLDER = {
    'color': '<color name="{n}">#00000000</color>',
    'dimen': '<dimen name="{n}">0dp</dimen>',
    'bool': '<bool name="{n}">false</bool>',
    'integer': '<integer name="{n}">0</integer>',
    'string': '<string name="{n}"></string>',
    'style': '<style name="{n}"/>',
    'attr': '<attr name="{n}"/>',
}


def build_resources(order):
    aapt_dir = os.path.join(TARGET, 'aapt')
    lib_dirs = []
    for name in order:
        res = os.path.join(TARGET, 'aar-x', name, 'res')
        if os.path.isdir(res) and os.listdir(res):
            lib_dirs.append((name, res))
    app_src = os.path.join(BASE, 'src', 'main', 'res')
    manifest = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    # Inputs digest: skip aapt when nothing changed.
    h = hashlib.sha1()
    for top in (app_src, assets):
        for dirpath, dirs, files in os.walk(top):
            dirs.sort()
            for f in sorted(files):
                p = os.path.join(dirpath, f)
                h.update(p.encode())
                h.update(open(p, 'rb').read())
    h.update(open(manifest, 'rb').read())
    h.update(' '.join(order).encode())
    digest = h.hexdigest()
    digest_file = os.path.join(aapt_dir, '.inputs')
    r_txt = os.path.join(aapt_dir, 'R.txt')
    if os.path.exists(digest_file) and read(digest_file) == digest and os.path.exists(r_txt):
        return False
    shutil.rmtree(aapt_dir, ignore_errors=True)
    os.makedirs(aapt_dir)
    work_libs = []
    for name, res in lib_dirs:
        dst = os.path.join(aapt_dir, 'lib-res', name)
        shutil.copytree(res, dst)
        work_libs.append(dst)
    app_res = os.path.join(aapt_dir, 'app-res')
    if os.path.isdir(app_src):
        shutil.copytree(app_src, app_res)
    else:
        os.makedirs(app_res)
    macros = collect_macros(work_libs)
    removed = set()
    for res in [app_res] + work_libs:
        removed |= fix_res_dir(res, macros)
    missing = removed - all_defined([app_res] + work_libs)
    stubs = os.path.join(aapt_dir, 'res-stubs', 'values')
    os.makedirs(stubs)
    lines = [PLACEHOLDER[t].format(n=n) for t, n in sorted(missing) if t in PLACEHOLDER]
    write(os.path.join(stubs, 'stubs.xml'), '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
          + '\n'.join(lines) + '\n</resources>\n')
    shutil.copy(manifest, os.path.join(aapt_dir, 'AndroidManifest.xml'))
    merged_assets = os.path.join(aapt_dir, 'assets')
    if os.path.isdir(assets):
        shutil.copytree(assets, merged_assets)
    else:
        os.makedirs(merged_assets)
    rjava = os.path.join(aapt_dir, 'rjava')
    os.makedirs(rjava)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', '24',
           '-M', manifest, '-I', FRAMEWORK, '-S', app_res]
    for res in work_libs:
        cmd += ['-S', res]
    cmd += ['-S', os.path.join(aapt_dir, 'res-stubs'), '-A', merged_assets, '-J', rjava,
            '--output-text-symbols', aapt_dir, '-F', os.path.join(aapt_dir, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    noise = [l for l in result.stderr.splitlines() if 'warning' not in l.lower()]
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit('aapt failed')
    if noise:
        sys.stderr.write('\n'.join(noise[:50]) + '\n')
    write(digest_file, digest)
    return True


# ---------- R classes ----------

def parse_r_txt(path):
    entries = []  # (java type, res type, name, value)
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            entries.append(tuple(parts))
    return entries


def fix_color_state_list_item(entries):
    """Puts android:lStar (removed before aapt v1, which lacks it) back into ColorStateListItem."""
    arr = [e for e in entries if e[1] == 'styleable' and e[2] == 'ColorStateListItem' and e[0] == 'int[]']
    if not arr:
        return entries
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', arr[0][3])]
    children = {e[2]: ids[int(e[3])] for e in entries
                if e[1] == 'styleable' and e[2].startswith('ColorStateListItem_') and e[0] == 'int'}
    children['ColorStateListItem_android_lStar'] = LSTAR_ID
    ordered = sorted(children.items(), key=lambda kv: kv[1])
    out = [e for e in entries if not (e[1] == 'styleable' and (e[2] == 'ColorStateListItem'
                                                               or e[2].startswith('ColorStateListItem_')))]
    out.append(('int[]', 'styleable', 'ColorStateListItem',
                '{ ' + ', '.join(f'0x{v:08x}' for _, v in ordered) + ' }'))
    out += [('int', 'styleable', n, str(i)) for i, (n, _) in enumerate(ordered)]
    return out


def r_source(package, entries, final):
    mod = 'public static final' if final else 'public static'
    by_type = {}
    for jtype, rtype, name, value in entries:
        by_type.setdefault(rtype, []).append((jtype, name, value))
    lines = [f'package {package};', '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append(f'  public static final class {rtype} {{')
        for jtype, name, value in by_type[rtype]:
            lines.append(f'    {mod} {jtype} {name} = {value};')
        lines.append('  }')
    lines.append('}')
    return '\n'.join(lines) + '\n'


def aar_package(name):
    mf = os.path.join(TARGET, 'aar-x', name, 'AndroidManifest.xml')
    if not os.path.exists(mf):
        return None
    m = re.search(r'package="([^"]+)"', read(mf))
    return m.group(1) if m else None


def build_r(order, committed_r, force):
    aapt_dir = os.path.join(TARGET, 'aapt')
    entries = fix_color_state_list_item(parse_r_txt(os.path.join(aapt_dir, 'R.txt')))
    merged = {(e[1], e[2]): e for e in entries}
    sources = {APP_PACKAGE: r_source(APP_PACKAGE, entries, True)}
    for pkg in OWN_R_PACKAGES:
        if pkg not in committed_r:
            sources[pkg] = r_source(pkg, entries, False)
    for name in order:
        pkg = aar_package(name)
        r_lib = os.path.join(TARGET, 'aar-x', name, 'R.txt')
        if not pkg or pkg in sources or pkg in committed_r or not os.path.exists(r_lib):
            continue
        own = [merged[(e[1], e[2])] for e in parse_r_txt(r_lib) if (e[1], e[2]) in merged]
        if own:
            sources[pkg] = r_source(pkg, own, False)
    digest = hashlib.sha1(''.join(sources[k] for k in sorted(sources)).encode()).hexdigest()
    stamp = os.path.join(TARGET, 'r-classes', '.digest')
    classes = os.path.join(TARGET, 'classes')
    if not force and os.path.exists(stamp) and read(stamp) == digest:
        return
    src_dir = os.path.join(TARGET, 'r-classes', 'src')
    shutil.rmtree(src_dir, ignore_errors=True)
    files = []
    for pkg, text in sources.items():
        path = os.path.join(src_dir, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        write(path, text)
        files.append(path)
    # Classes compiled against old R constants (javac and kotlinc inline them) must be rebuilt.
    for lst in ('java-compile', 'default-compile'):
        created = os.path.join(TARGET, 'maven-status', 'maven-compiler-plugin', 'compile', lst, 'createdFiles.lst')
        if os.path.exists(created):
            for cls in read(created).split():
                p = os.path.join(classes, cls)
                if os.path.exists(p):
                    os.remove(p)
            os.remove(created)
    os.makedirs(classes, exist_ok=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', classes] + files, check=True)
    write(stamp, digest)


def test_config():
    aapt_dir = os.path.join(TARGET, 'aapt')
    path = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    stamp_changed(path, '\n'.join([
        f'android_merged_manifest={aapt_dir}/AndroidManifest.xml',
        f'android_resource_apk={aapt_dir}/resources.ap_',
        f'android_merged_assets={aapt_dir}/assets',
        f'android_custom_package={APP_PACKAGE}', '']))


def main():
    committed_r = link_sources()
    order, aars_changed = explode_aars()
    res_changed = build_resources(order)
    build_r(order, committed_r, aars_changed or res_changed)
    test_config()


if __name__ == '__main__':
    main()
