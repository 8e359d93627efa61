#!/usr/bin/env python3
"""The step before Maven, then Maven: installs aapt, puts each AAR's classes where Maven
looks for a jar, builds the app's resources (R classes, resources.ap_, merged manifest) and
Robolectric's test config. Arguments go to Maven (default: test)."""
import os, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.path.expanduser("~/.m2/repository")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "ir.myavanet.android"
A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")


def run(*cmd, cwd=ROOT, check=True):
    r = subprocess.run(cmd, cwd=cwd, capture_output=True, text=True)
    if check and r.returncode:
        sys.exit(r.stdout[-4000:] + r.stderr[-4000:])
    return r


def local(g, a, v, ext):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch_aars(gavs):
    """Downloads the AARs of gavs with a throwaway pom, outside this project's extension."""
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   "<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   "</exclusion></exclusions></dependency>" for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId>"
                    f"<version>1</version><dependencies>{deps}</dependencies></project>")
        run("mvn", "-B", "-q", "dependency:resolve", cwd=tmp)


def aar_to_jar(g, a, v):
    """Writes the AAR's classes.jar and libs/*.jar as the version's jar."""
    jar, seen = local(g, a, v, "jar"), set()
    with zipfile.ZipFile(local(g, a, v, "aar")) as aar, zipfile.ZipFile(jar + ".tmp", "w") as out:
        inner = [n for n in aar.namelist() if n == "classes.jar" or re.match(r"libs/.*\.jar$", n)]
        for name in inner:
            with zipfile.ZipFile(aar.open(name)) as z:
                for e in z.infolist():
                    if e.filename not in seen:
                        seen.add(e.filename)
                        out.writestr(e, z.read(e))
    os.replace(jar + ".tmp", jar)
    for f in os.listdir(os.path.dirname(jar)):
        if f.endswith(".lastUpdated"):
            os.remove(os.path.join(os.path.dirname(jar), f))


def class_path():
    cp = os.path.join(TARGET, "classpath.txt")
    for _ in range(6):
        r = run("mvn", "-B", "dependency:build-classpath", f"-Dmdep.outputFile={cp}", check=False)
        if r.returncode == 0:
            return open(cp).read().strip().split(os.pathsep)
        line = next((l for l in r.stdout.splitlines() if "could not be resolved" in l or "Could not find artifact" in l), None)
        if not line:
            sys.exit(r.stdout[-4000:])
        gavs = sorted(set(re.findall(r"([\w.-]+):([\w.-]+):jar:([\w.-]+)", re.split(r"resolved:|artifact ", line, 1)[1])))
        fetch_aars(gavs)
        for gav in gavs:
            aar_to_jar(*gav)
    sys.exit("dependencies still unresolved")


def fix_values(path):
    """aapt 1 rejects <id name=..>, a repeated attr in one styleable, and format on android: attrs there."""
    text = open(path, encoding="utf-8").read()
    new = re.sub(r"<id name=", '<item type="id" name=', text)
    new = re.sub(r'(<attr name="android:\w+")\s+format="[\w|]+"', r"\1", new)
    new = re.sub(r'<attr format="[\w|]+"\s+(name="android:\w+")', r"<attr \1", new)

    def dedupe(m):
        seen, out = set(), []
        for part in re.split(r"(?=<attr )", m.group(0)):
            name = re.match(r'<attr name="([^"]+)"', part)
            if name and name.group(1) in seen:
                part = re.sub(r"^<attr [^>]*?(/>|>.*?</attr>)", "", part, flags=re.S)
            elif name:
                seen.add(name.group(1))
            out.append(part)
        return "".join(out)
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


def merge_manifest(libs):
    tree = ET.parse(os.path.join(ROOT, "src/main/AndroidManifest.xml"))
    root, app = tree.getroot(), tree.getroot().find("application")

    def merge(into, child):
        key = (child.tag, child.get(A + "name"))
        same = next((c for c in into if (c.tag, c.get(A + "name")) == key), None) if key[1] else None
        if same is None:
            into.append(child)
        else:
            for c in child:
                merge(same, c)
    for manifest in libs:
        lib = ET.parse(manifest).getroot()
        for perm in lib.findall("uses-permission"):
            merge(root, perm)
        for child in lib.find("application") if lib.find("application") is not None else []:
            merge(app, child)
    out = os.path.join(TARGET, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    text = open(out).read().replace("${applicationId}", PACKAGE)
    open(out, "w").write(text)
    return out


def library_r_classes(app_r, out, libraries):
    """Each library's R holds the symbols of its R.txt, with the values aapt gave them in the app's R."""
    decls = {}
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", open(app_r).read(), re.S):
        for decl in re.finditer(r"public static final int(?:\[\])? (\w+)\s*=\s*(?:\{[^}]*\}|[^;]+);", body):
            decls[kind, decl.group(1)] = decl.group(0)
    for package, r_txt in libraries:
        if package == PACKAGE:
            continue
        kinds = {}
        for kind, name in re.findall(r"^int(?:\[\])? (\w+) (\w+) ", open(r_txt).read(), re.M):
            if (kind, name) in decls:
                kinds.setdefault(kind, []).append(decls[kind, name])
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write(f"package {package};\npublic final class R {{\n" + "".join(
                f"public static final class {k} {{\n" + "\n".join(v) + "\n}\n" for k, v in kinds.items()) + "}\n")


def resources(jars):
    res, manifests, libraries = [os.path.join(ROOT, "src/main/res")], [], []
    aars = os.path.join(TARGET, "aars")
    for jar in jars:
        aar = jar[:-4] + ".aar"
        if not os.path.exists(aar):
            continue
        out = os.path.join(aars, os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out, [n for n in z.namelist() if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt")])
            for d, _, files in os.walk(os.path.join(out, "res")):
                for f in files:
                    if os.path.basename(d).startswith("values") and f.endswith(".xml"):
                        fix_values(os.path.join(d, f))
        manifest = os.path.join(out, "AndroidManifest.xml")
        manifests.append(manifest)
        if os.path.exists(os.path.join(out, "R.txt")):
            libraries.append((ET.parse(manifest).getroot().get("package"), os.path.join(out, "R.txt")))
        if os.path.isdir(os.path.join(out, "res")):
            res.append(os.path.join(out, "res"))
    merged = merge_manifest(manifests)
    gen = os.path.join(TARGET, "generated-sources")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(os.path.join(gen, "r-libs"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", merged,
           "-I", FRAMEWORK, "-J", os.path.join(gen, "r-libs"), "-F", os.path.join(TARGET, "resources.ap_"),
           "--custom-package", PACKAGE]
    for d in res:
        cmd += ["-S", d]
    run(*cmd)
    app_r = os.path.join("ir", "myavanet", "android")
    os.makedirs(os.path.join(gen, "r-app", app_r))
    shutil.move(os.path.join(gen, "r-libs", app_r, "R.java"), os.path.join(gen, "r-app", app_r, "R.java"))
    library_r_classes(os.path.join(gen, "r-app", app_r, "R.java"), os.path.join(gen, "r-libs"), libraries)
    config = os.path.join(TARGET, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={merged}\nandroid_resource_apk={TARGET}/resources.ap_\n"
                f"android_custom_package={PACKAGE}\n")


def main():
    if not (shutil.which("aapt") and os.path.exists(FRAMEWORK)):
        run("apt-get", "update", "-qq")
        run("apt-get", "install", "-y", "-qq", "aapt", "android-framework-res")
    if not os.path.exists(local("ir.zendetro.studio.cinema", "aar-handler", "1", "jar")):
        run("mvn", "-B", "-q", "install", "-f", os.path.join(ROOT, "build/aar-handler/pom.xml"))
    os.makedirs(TARGET, exist_ok=True)
    jars = class_path()
    glide = [j for j in jars if re.search(r"/glide/(glide|gifdecoder)/", j) and not os.path.exists(j[:-4] + ".aar")]
    if glide:
        gavs = [re.search(r"repository/(.+)/([^/]+)/([^/]+)/[^/]+$", j).groups() for j in glide]
        fetch_aars([(g.replace("/", "."), a, v) for g, a, v in gavs])
    resources(jars)
    sys.exit(subprocess.call(["mvn", "-B", *(sys.argv[1:] or ["test"])], cwd=ROOT))


main()
