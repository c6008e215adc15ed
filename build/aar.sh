#!/usr/bin/env bash
# Unpacks the AAR libraries that maven-dependency-plugin copied to <target>/aars: their classes go
# into <target>/classes, their resources into one aapt call that writes R.java for the app
# (package com.pelnonix.schoolinfocore) and for every library package, and the compiled resource
# file <target>/app.ap_ that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"
out="$target/aar"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$out" "$classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  "${assets[@]}" --custom-package com.pelnonix.schoolinfocore --extra-packages "$extra" \
  -I "$framework" -F "$target/app.ap_"

config="$classes/com/android/tools"
mkdir -p "$config"
{
  echo "android_resource_apk=$target/app.ap_"
  echo "android_merged_manifest=$top/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.pelnonix.schoolinfocore"
  if [ -d "$top/src/main/assets" ]; then echo "android_merged_assets=$top/src/main/assets"; fi
} > "$config/test_config.properties"
