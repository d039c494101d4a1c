#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and has Debian's aapt make the R classes.
# Arguments: the project's folder and its build folder (target).
set -euo pipefail
base=$1
target=$2
exploded=$target/aars/exploded
rm -rf "$exploded" "$target/generated-sources/r"
mkdir -p "$exploded" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=()
packages=()
while IFS= read -r aar; do
    dir=$exploded/${aar#"$target/aars/main/"}
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$pkg")
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
done < <(find "$target/aars/main" -name '*.aar' | LC_ALL=C sort)
while IFS= read -r aar; do
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$target/test-aar-classes" -x 'META-INF/*'
    rm -rf "$tmp"
done < <(find "$target/aars/test" -name '*.aar' | LC_ALL=C sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
# The manifest declares the app's own permission, so aapt writes a Manifest class that
# src/main/java/com/solvinex/jahz/Manifest.java already holds.
rm -f "$target/generated-sources/r/com/solvinex/jahz/Manifest.java"
