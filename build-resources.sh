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
# Clock themes: theme_package SOURCE OUTDIR [SUFFIX] builds a theme package (APK format) named
# after its package as ThemeLoader expects.
theme_package() {
    local tpkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1)
    mkdir -p "$2"
    aapt package -f -M "$1/AndroidManifest.xml" -S "$1/res" -A "$1/assets" \
        -I "$FRAMEWORK" -F "$2/$tpkg${3:-}"
}
# Bundled: each src/main/themes/<name>/ goes into assets/theme/.
mkdir -p "$T/assets/theme"
for theme in src/main/themes/*/; do
    theme_package "$theme" "$T/assets/theme"
done
# Served by the local theme store (stubs/localserver/ThemeStoreServer): each
# stubs/localserver/themes/<category>/<name>/ goes into target/theme-store/<category>/.
rm -rf "$T/theme-store"
for theme in stubs/localserver/themes/*/*/; do
    theme_package "$theme" "$T/theme-store/$(basename "$(dirname "$theme")")" .apk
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
