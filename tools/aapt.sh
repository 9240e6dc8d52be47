#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path, links src/main/res with theirs through Debian's aapt into R.java and target/resources.ap_,
# and writes the config that Robolectric reads. Usage: tools/aapt.sh [target dir] (default: target).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=${1:-target}
case $T in /*) abs=$T;; *) abs=$root/$T;; esac
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res=() pkgs=(com.lannoro.lib)
for aar in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
    # androidx.test comes with Robolectric: its classes belong to the tests
    out=$T/classes; case $(basename "$aar") in androidx.test*) out=$T/test-classes;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' > /dev/null
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -A "$T/assets" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$abs/resources.ap_
android_merged_assets=$abs/assets
android_custom_package=com.minotia
CONF
