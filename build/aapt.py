"""Build step: unpacks the AAR dependencies, puts their classes on the class path, runs aapt for R
and the resources apk, and writes the config Robolectric reads (no Android Gradle plugin here)."""
import glob, os, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar_dir, classes_dir):
    out = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        dest = os.path.join(target, "aar", os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes_dir, [n for n in j.namelist() if not n.startswith("META-INF/")])
        out.append(dest)
    return out


aars = unpack(os.path.join(target, "aar-files"), os.path.join(target, "classes"))
unpack(os.path.join(target, "aar-test-files"), os.path.join(target, "test-classes"))
packages = sorted({ET.parse(os.path.join(a, "AndroidManifest.xml")).getroot().get("package") for a in aars})
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--extra-packages", ":".join(packages),
       "-M", manifest, "-I", FRAMEWORK, "-S", os.path.join(base, "src/main/res")]
for a in aars:
    if os.path.isdir(os.path.join(a, "res")):
        cmd += ["-S", os.path.join(a, "res")]
cmd += ["-A", os.path.join(base, "src/main/assets"), "-J", os.path.join(target, "generated-sources/r"), "-F", apk]
os.makedirs(os.path.join(target, "generated-sources/r"), exist_ok=True)
subprocess.run(cmd, check=True)
config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=mas.passcode.secretlock\n"
            % (manifest, apk))
