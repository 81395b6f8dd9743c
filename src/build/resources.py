#!/usr/bin/env python3
"""Build step: unpacks the androidx AARs, pins the given R.java ids in a public.xml, compiles the
resources with Debian's aapt and tells Robolectric where they are.

Usage: resources.py <build dir> <framework-res.apk>
"""
import glob, os, re, subprocess, sys, zipfile

out, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
main = os.path.join(base, "src", "main")
res = os.path.join(main, "res")
gen = os.path.join(out, "res-gen")
for d in ("classes", "generated-sources/r", "native", "jni", "res-gen/values",
          "test-classes/com/android/tools"):
    os.makedirs(os.path.join(out, d), exist_ok=True)

# The AARs: classes.jar goes onto the class path (target/classes), res into aapt.
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(out, "aar", "*.aar"))):
    folder = aar[:-4]
    if not os.path.isdir(folder):
        zipfile.ZipFile(aar).extractall(folder)
        for values in glob.glob(os.path.join(folder, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as fh:
                text = fh.read()
            # aapt 10 takes ids only as items, and knows no API 31 attribute
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            with open(values, "w", encoding="utf-8") as fh:
                fh.write(text)
    classes = os.path.join(folder, "classes.jar")
    if os.path.exists(classes):
        with zipfile.ZipFile(classes) as jar:
            jar.extractall(os.path.join(out, "classes"),
                           [n for n in jar.namelist() if not n.startswith("META-INF/")])
    if os.path.isdir(os.path.join(folder, "res")):
        res_dirs.append(os.path.join(folder, "res"))
    with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as fh:
        packages.append(re.search(r'package="([^"]+)"', fh.read()).group(1))

# public.xml: every resource the project ships that R.java names keeps R.java's id.
shipped_values = ""
for values in glob.glob(os.path.join(res, "values*", "*.xml")):
    with open(values, encoding="utf-8") as fh:
        shipped_values += fh.read()
layouts = ""
for layout in glob.glob(os.path.join(res, "layout*", "*.xml")):
    with open(layout, encoding="utf-8") as fh:
        layouts += fh.read()
public, ids = [], []
for r_java in glob.glob(os.path.join(main, "java", "**", "R.java"), recursive=True):
    with open(r_java, encoding="utf-8") as fh:
        text = fh.read()
    parts = re.split(r"static final class (\w+)", text)
    for kind, block in zip(parts[1::2], parts[2::2]):
        for name, value in re.findall(r"int (\w+)\s*=\s*(\d+);", block):
            if kind == "id":
                found = "@+id/" + name + '"' in layouts
                if found:
                    ids.append('    <item type="id" name="%s"/>' % name)
            elif kind in ("string", "style", "color", "array", "dimen", "bool", "integer"):
                found = 'name="%s"' % name in shipped_values
            else:
                found = bool(glob.glob(os.path.join(res, kind + "*", name + ".*")))
            if found:
                public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(value)))
with open(os.path.join(gen, "values", "public.xml"), "w", encoding="utf-8") as fh:
    fh.write("<resources>\n" + "\n".join(ids + public) + "\n</resources>\n")

apk = os.path.join(out, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(main, "AndroidManifest.xml"), "-I", framework,
           "-S", res, "-S", gen]
for folder in res_dirs:
    command += ["-S", folder]
if os.path.isdir(os.path.join(main, "assets")):
    command += ["-A", os.path.join(main, "assets")]
command += ["-J", os.path.join(out, "generated-sources", "r"), "-F", apk,
            "--custom-package", packages[0], "--extra-packages", ":".join(packages[1:])]
subprocess.run(command, check=True)

with open(os.path.join(out, "test-classes", "com", "android", "tools", "test_config.properties"), "w") as fh:
    fh.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tencent.fifamobile\n"
             % (apk, os.path.join(main, "AndroidManifest.xml")))
