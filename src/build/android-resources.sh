#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin listed, puts their
# classes on the class paths, makes the R classes and the resources apk with Debian's aapt, and
# points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$(pwd)
t=$base/target

rm -rf "$t/aars" "$t/android-res" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/android-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

# aapt links against the framework resources of android-all 14 (resources.arsc and its manifest)
unzip -q -o "$t/android-res.jar" resources.arsc AndroidManifest.xml -d "$t/android-res"

res_args=()
packages=com.aldatro.framework

# $1: the list written by build-classpath, $2: where the classes go, $3: a list whose AARs are skipped
unpack() {
    local aar name dir
    for aar in $(tr ':' ' ' < "$1"); do
        # grep reads the whole list: with -q it could stop early and fail tr, and so the pipeline
        if [ -n "${3:-}" ] && tr ':' '\n' < "$3" | grep -xF "$aar" > /dev/null; then continue; fi
        name=$(basename "$aar" .aar)
        dir=$t/aars/$name
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 knows only the long form of an id declaration
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
            res_args+=(-S "$dir/res")
            packages+=":$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    done
}

unpack "$t/aars-main.txt" "$t/classes"
unpack "$t/aars-test.txt" "$t/test-classes" "$t/aars-main.txt"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$t/android-res" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" \
    --extra-packages "$packages"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.aldatro.plancortevsproduccion
PROPS
