#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into <target>/aar/.
# Unpacks them, puts each AAR's classes into <target>/classes, links the app's res/ with every AAR's res/
# through Debian's aapt, writes R.java for the app and for each AAR package, and writes the
# resource APK and the test_config.properties by which Robolectric finds it.
set -euo pipefail
target=$(readlink -f "$1")
project=$(dirname "$(readlink -f "$0")")/..
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"

res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$classes"
    fi
    if [ -d "$aar/res" ]; then
        # aapt 1 reads <id name="x"/> in values files as an error.
        { grep -rl '<id name=' "$aar/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g'
        res_args+=(-S "$aar/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    packages+=("$package")
done

aapt package -f -m --auto-add-overlay \
    -M "$project/src/main/AndroidManifest.xml" \
    -S "$project/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.apps.ips.teachernotes3\n' "$target/resources.apk" \
    > "$classes/com/android/tools/test_config.properties"
