#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in target/aar: its classes go into target/classes,
# and Debian's aapt links its resources with the app's into target/resources.ap_ and R.java.
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
target=$top/target
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
pkgs=()
for f in "$target"/aar/*.aar; do
    d=$target/aar-unpacked/$(basename "$f" .aar)
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    if [ -f "$d/classes.jar" ]; then (cd "$target/classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
