#!/usr/bin/env python3
"""Which sources compile: a developer's tool beside the build (the build itself only reads build/left-out.txt).

  python3 build/leftout.py compute          rewrites build/left-out.txt: every source whose file does not
                                            compile with the rest (Kotlin first, then Java), repeated until
                                            what is left compiles together; a line with '# reason' stays out
  python3 build/leftout.py trial [PREFIX..] compiles the whole tree, nothing left out, and prints the errors
                                            of the files under the prefixes (paths below a source root)
  python3 build/leftout.py trial --kotlin [PREFIX..]  the same with the Kotlin compiler over the .kt files

trial needs `mvn -q generate-sources` run first (AAR classes, aapt's R); compute runs it. Needs the Maven class path in target/cp.txt
and the Kotlin compiler's in target/kotlinc-cp.txt; both are made on first use.
"""
import os, re, shutil, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
ROOTS = ['src/main/java', 'stubs/src/main/java']
KOTLIN = '2.2.10'


def sh(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def classpath():
    cp = os.path.join(TARGET, 'cp.txt')
    if not os.path.exists(cp):
        sh(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp], cwd=ROOT)
    return open(cp).read().strip() + ':' + os.path.join(TARGET, 'aar-classes')


def kotlinc_cp():
    cp = os.path.join(TARGET, 'kotlinc-cp.txt')
    if not os.path.exists(cp):
        d = tempfile.mkdtemp()
        open(os.path.join(d, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>x</groupId><artifactId>kc</artifactId><version>1</version><dependencies>'
            '<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId>'
            '<version>%s</version></dependency></dependencies></project>' % KOTLIN)
        sh(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp], cwd=d)
    return open(cp).read().strip()


def kept_out():
    """Lines of build/left-out.txt with a reason after '#': left out on purpose, whatever compiles."""
    path = os.path.join(ROOT, 'build', 'left-out.txt')
    kept = {}
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            if '#' in line and not line.startswith('#'):
                rel, why = line.split('#', 1)
                kept[rel.strip()] = why.strip()
    return kept


def all_sources():
    """rel path (from ROOT) -> path below its source root"""
    out = {}
    for root in ROOTS:
        base = os.path.join(ROOT, root)
        for dirpath, _, files in os.walk(base):
            for f in files:
                if f.endswith(('.java', '.kt')):
                    p = os.path.join(dirpath, f)
                    out[os.path.relpath(p, ROOT)] = os.path.relpath(p, base)
    return out


def given_r(srcs):
    """Classes the build makes itself: aapt's R (target/gen-r) replaces the given R classes, and
    arouter-compiler generates the *$$ARouter$$Autowired classes."""
    gen = os.path.join(TARGET, 'gen-r')
    return {rel for rel, sub in srcs.items() if '$$ARouter$$' in sub
            or os.path.basename(sub) == 'R.java' and os.path.exists(os.path.join(gen, sub))}


def link_tree(dest, srcs, include):
    shutil.rmtree(dest, ignore_errors=True)
    for rel in include:
        to = os.path.join(dest, srcs[rel])
        os.makedirs(os.path.dirname(to), exist_ok=True)
        if not os.path.lexists(to):
            os.symlink(os.path.join(ROOT, rel), to)


def errors_by_file(output, tree, srcs):
    back = {sub: rel for rel, sub in srcs.items()}
    errs = {}
    for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.(?:java|kt)):(\d+):(?:\d+:)? ?(.*)$', output, re.M):
        path, line, msg = os.path.abspath(m.group(1)), m.group(2), m.group(3)
        if msg.startswith('warning:'):
            continue
        msg = msg[len('error: '):] if msg.startswith('error: ') else msg
        if path.startswith(tree):
            rel = back.get(os.path.relpath(path, tree))
        else:
            rel = os.path.relpath(path, ROOT)
        if rel in srcs:
            errs.setdefault(rel, []).append('%s:%s: %s' % (rel, line, msg))
    return errs


def run_kotlin(tree, kt_files, out, cp):
    gen_r = os.path.join(TARGET, 'gen-r')
    plugin = os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-compose-compiler-plugin-embeddable/%s/'
                                'kotlin-compose-compiler-plugin-embeddable-%s.jar' % (KOTLIN, KOTLIN))
    args = ['java', '-Xmx4g', '-cp', kotlinc_cp(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
            '-nowarn', '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:warn', '-classpath', cp, '-d', out]
    if os.path.exists(plugin):
        args.append('-Xplugin=' + plugin)
    argfile = os.path.join(out, '..', 'kotlin-args.txt')
    open(argfile, 'w').write('\n'.join(kt_files + [tree, gen_r]))
    return sh(args + ['@' + argfile])


def run_javac(tree, java_files, out, cp):
    gen_r = os.path.join(TARGET, 'gen-r')
    r_files = [os.path.join(d, f) for d, _, fs in os.walk(gen_r) for f in fs if f.endswith('.java')]
    argfile = os.path.join(out, '..', 'javac-args.txt')
    open(argfile, 'w').write('\n'.join('"%s"' % f for f in java_files + r_files))
    return sh(['javac', '-J-Xmx4g', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17',
               '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '-XDshould-stop.ifNoError=FLOW',
               '-cp', cp, '-d', out, '-implicit:none', '@' + argfile])


def compute():
    prepared = sh(['mvn', '-B', '-q', 'generate-sources'], cwd=ROOT)
    if prepared.returncode != 0:
        sys.exit(prepared.stdout + prepared.stderr)
    srcs = all_sources()
    cp = classpath()
    kept = kept_out()
    include = set(srcs) - given_r(srcs) - set(kept)
    work = os.path.join(TARGET, 'leftout')
    tree = os.path.join(work, 'src')
    rounds = 0
    while True:
        rounds += 1
        link_tree(tree, srcs, include)
        kt = sorted(os.path.join(tree, srcs[r]) for r in include if r.endswith('.kt'))
        kout = os.path.join(work, 'kotlin')
        shutil.rmtree(kout, ignore_errors=True)
        os.makedirs(kout)
        if kt:
            res = run_kotlin(tree, kt, kout, cp)
            if res.returncode != 0:
                bad = {r for r in errors_by_file(res.stdout + res.stderr, tree, srcs) if r.endswith('.kt')}
                if not bad:
                    sys.stderr.write((res.stdout + res.stderr)[-3000:])
                    bad = {r for r in include if r.endswith('.kt')}
                print('round %d: kotlin leaves out %d' % (rounds, len(bad)), flush=True)
                include -= bad
                continue
        java = sorted(os.path.join(tree, srcs[r]) for r in include if r.endswith('.java'))
        jout = os.path.join(work, 'java')
        shutil.rmtree(jout, ignore_errors=True)
        os.makedirs(jout)
        res = run_javac(tree, java, jout, cp + ':' + kout)
        if res.returncode == 0:
            break
        bad = set(errors_by_file(res.stdout + res.stderr, tree, srcs))
        if not bad:
            sys.exit((res.stdout + res.stderr)[-3000:])
        print('round %d: java leaves out %d' % (rounds, len(bad)), flush=True)
        include -= bad
    out = sorted(set(srcs) - include)
    with open(os.path.join(ROOT, 'build', 'left-out.txt'), 'w') as f:
        f.write('# Sources not in the build (paths from the project root), one a line: build/prepare.py skips them.\n'
                '# Bringing a file in is deleting its line. The given R classes and *$$ARouter$$Autowired stay out:\n'
                '# aapt makes R, arouter-compiler the injectors.\n')
        f.write(''.join(p + ('  # ' + kept[p] if p in kept else '') + '\n' for p in out))
    print('%d of %d sources compile; %d left out' % (len(include), len(srcs), len(out)))


def trial(args):
    kotlin = '--kotlin' in args
    prefixes = [a.rstrip('/') for a in args if a != '--kotlin']
    srcs = all_sources()
    cp = classpath()
    if os.environ.get('TRIAL_KOTLIN_CLASSES'):  # Kotlin classes of an earlier compute, for the Java trial
        cp += ':' + os.environ['TRIAL_KOTLIN_CLASSES']
    include = set(srcs) - given_r(srcs)
    work = tempfile.mkdtemp(prefix='trial-', dir=TARGET)
    tree = os.path.join(work, 'src')
    link_tree(tree, srcs, include)
    out = os.path.join(work, 'out')
    os.makedirs(out)
    if kotlin:
        kt = sorted(os.path.join(tree, srcs[r]) for r in include if r.endswith('.kt'))
        res = run_kotlin(tree, kt, out, cp)
    else:
        java = sorted(os.path.join(tree, srcs[r]) for r in include if r.endswith('.java'))
        res = run_javac(tree, java, out, cp)
    errs = errors_by_file(res.stdout + res.stderr, tree, srcs)
    shutil.rmtree(work, ignore_errors=True)

    def wanted(rel):
        sub = srcs[rel]
        return not prefixes or any(sub.startswith(p + '/') or sub == p or rel.startswith(p) for p in prefixes)
    mine = {r: e for r, e in errs.items() if wanted(r)}
    for rel in sorted(mine):
        for line in mine[rel]:
            print(line)
    print('\n== errors per file (%s) ==' % ('kotlin' if kotlin else 'java'))
    for rel in sorted(mine, key=lambda r: -len(mine[r])):
        print('%5d %s' % (len(mine[rel]), rel))
    total_files = sum(1 for r in srcs if wanted(r) and r.endswith('.kt' if kotlin else '.java'))
    print('== %d errors in %d of %d files under %s; whole tree: %d errors in %d files ==' % (
        sum(len(e) for e in mine.values()), len(mine), total_files, ' '.join(prefixes) or 'all',
        sum(len(e) for e in errs.values()), len(errs)))


if __name__ == '__main__':
    if len(sys.argv) > 1 and sys.argv[1] == 'compute':
        compute()
    elif len(sys.argv) > 1 and sys.argv[1] == 'trial':
        trial(sys.argv[2:])
    else:
        sys.exit(__doc__)
