#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (main ones in target/classes, test ones in target/test-classes) and runs aapt once over the
# app's res and every library's res, making R and target/resources.ap_ for Robolectric.
set -e
base=$(pwd)
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$base/$aar")
  case $aar in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$base/$j"); fi
  done
  if [ $out = $t/classes ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
# The committed Manifest.java is the one aapt made from the app's manifest: keep that one.
rm -f $t/generated-sources/r/evnemex/taiwanrainfall/Manifest.java
echo "android_resource_apk=$base/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
