#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aar/main and <target>/aar/test:
# their classes go into target/classes (main) or target/test-classes (test only); aapt links the
# app's resources with the main AARs' into <target>/resources.ap_ and writes R for all of them.
set -e
t=$1; cd "$t/aar"
res=(-S ../../src/main/res); pkgs=
for a in test/*.aar; do
    n=$(basename "$a" .aar); d=x/$n; rm -rf "$d"; mkdir -p "$d"; (cd "$d"; jar xf "../../$a")
    out=$t/test-classes
    if [ -e "main/$n.aar" ]; then
        out=$t/classes
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs=$pkgs:$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    fi
    mkdir -p "$out"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then (cd "$out"; jar xf "$t/aar/$j"); fi; done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
