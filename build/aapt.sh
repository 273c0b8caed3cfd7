#!/bin/bash
# Unzips the AARs that maven-dependency-plugin copied into target/aar-files, puts their classes into
# target/classes, and makes R (for the app and every library package) and target/resources.apk with aapt.
# Arguments: the versionCode to build with, the framework-res.apk to link against.
set -euo pipefail
version_code=$1 framework=$2
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
for a in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x "META-INF/*" -d $t/classes || [ $? = 11 ]; }
    done
  fi
done
# the manifest, with the flavor's versionCode
sed "s/android:versionCode=\"[0-9]*\"/android:versionCode=\"$version_code\"/" src/main/AndroidManifest.xml >$t/AndroidManifest.xml
res=(-S src/main/res) pkgs=com.synonix.imagedownloader
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# assets: the project's, plus the fonts the widgets load, each a copy of a DejaVu font (fonts-dejavu-core)
rm -rf $t/assets && mkdir -p $t/assets/fonts
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
while IFS='|' read -r name font; do
  cp "/usr/share/fonts/truetype/dejavu/$font" "$t/assets/fonts/$name"
done <build/fonts.txt
assets=(-A $t/assets)
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.apk
# aapt writes a Manifest.java for a declared <permission>: kuwwati/Manifest.java is the source one
find $t/generated-sources/r -name Manifest.java -delete
