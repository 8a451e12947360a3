#!/usr/bin/env bash
# Generate step of the Maven build: unpacks the AARs' classes, lets Debian's aapt make R and the
# resource package for Robolectric, and compiles the native stand-ins of stubs/native.
# Usage: prepare.sh <java home>
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
target=$PWD/target
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res" "$target/native"

res_args=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$target/aar-res/$name" 2>/dev/null || true
    if [ -f "$target/aar-res/$name/classes.jar" ]; then
        unzip -qo "$target/aar-res/$name/classes.jar" -d "$target/classes"
    fi
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name"
        res_args+=(-S "$target/aar-res/$name/res")
    fi
done

aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages androidx.appcompat:androidx.core:androidx.appcompat.resources:androidx.fragment \
    -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

for src in stubs/native/*.c; do
    [ -e "$src" ] || continue
    gcc -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" -o "$target/native/lib$(basename "$src" .c).so" "$src" -lm
done
