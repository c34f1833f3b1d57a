#!/usr/bin/env bash
# Makes R.java and the compiled resources (target/resources.ap_) with Debian's aapt,
# puts the classes of the AAR libraries on the class path, and packs the stub plug-in APK.
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"

unpack() { # aar file -> folder
  local dir="$unpacked/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  echo "$dir"
}

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=$(unpack "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$target/aar/$(basename "$aar")" ] && continue
  dir=$(unpack "$aar")
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/aar-test-classes"; fi
done
rm -rf "$target/classes/META-INF" "$target/aar-test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

if [ -f "$base/stubs/plugin/AndroidManifest.xml" ]; then
  aapt package -f -M "$base/stubs/plugin/AndroidManifest.xml" -S "$base/stubs/plugin/res" \
    -I "$framework" -F "$target/stub-plugin.apk"
fi
