#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs onto the class path, makes R and
# resources.ap_ with Debian's aapt, builds the native library, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $target/native

res_dirs=()
packages=()
for kind in main test; do
    out=$target/classes
    [ $kind = test ] && out=$target/test-classes
    for aar in "$aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$aars/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$(realpath "../../$kind/$(basename "$aar")")")
        fi
        if [ -f "$dir/classes.jar" ]; then
            (cd $out && jar xf "$(realpath "../aars/unpacked/$(basename "$aar" .aar)/classes.jar")")
        fi
        if [ $kind = main ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra"

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o $target/native/libMyCallEncrypt.so src/main/jni/MyCallEncrypt.c

base=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.kaopudian.spbike
PROPS
