#!/usr/bin/env bash
# Puts the aar dependencies' classes on the class path and builds the app's resources with
# Debian's aapt: R classes for the app and each aar's package, and the resource package that
# Robolectric loads. Called by Maven in generate-sources: $1 is the build folder, $2 framework-res.apk.
set -eu
cd "$(dirname "$0")/.."
out=$1
res_apk=$2
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/generated-sources/r" "$out/classes"
res_args=() packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$res_apk" -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
