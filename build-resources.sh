#!/bin/bash
# Links the app's res/ with the unpacked support-library AARs' res/ using Debian's aapt:
# generates R for the app and each library package, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free
# Each AAR: classes (and libs/*.jar) go to target/classes, res/ and the manifest stay per library.
mkdir -p "$T/classes"
for file in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$file" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]
        done
    fi
done
RES_ARGS=(-S src/main/res)
EXTRA=()
for aar in "$T"/aar/*/; do
    [ -d "$aar/res" ] && RES_ARGS+=(-S "$aar/res")
    if [ -f "$aar/AndroidManifest.xml" ]; then
        EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$T/assets" && mkdir -p "$T/assets" "$T/generated-sources/r"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# Bundled clock themes: each src/main/themes/<name>/ becomes a theme package (APK format) in
# assets/theme/, named after its package as ThemeLoader expects.
mkdir -p "$T/assets/theme"
for theme in src/main/themes/*/; do
    tpkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$theme/AndroidManifest.xml" | head -1)
    aapt package -f -M "$theme/AndroidManifest.xml" -S "$theme/res" -A "$theme/assets" \
        -I "$FRAMEWORK" -F "$T/assets/theme/$tpkg"
done
EXTRA_PACKAGES=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -A "$T/assets" -I "$FRAMEWORK" \
    --extra-packages "$EXTRA_PACKAGES" -J "$T/generated-sources/r" -F "$T/resources.ap_"
CONFIG="$T/test-classes/com/android/tools"
mkdir -p "$CONFIG"
cat > "$CONFIG/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
