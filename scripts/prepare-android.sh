#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar: their classes go to target/classes, where
# the compile and test class paths see them, and their resources go with the app's to Debian's
# aapt, which writes R for the app and each library package and the resource package
# (target/app.ap_) that Robolectric loads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/r" "$T/aar-x"
RES_ARGS=""
PACKAGES=""
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PACKAGES="${PACKAGES:+$PACKAGES:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$PACKAGES" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/r" -F "$T/app.ap_"
