#!/bin/bash
# 1. unzip target/aar-files/*.aar to target/aars/<name>/ and each classes.jar (+ libs/*.jar) into target/classes
# 2. generate target/generated-sources/synthetic (kotlinx.android.synthetic stand-ins, scripts/gen-synthetics.py)
# 3. compile app resources + every AAR's res/ with aapt (v1) into
#   target/generated-sources/aapt/**/R.java (app package + one R per library package)
#   target/aapt/resources.ap_            (binary resources for Robolectric)
# usage: android-res.sh <target dir> <framework apk/jar for -I>
set -euo pipefail
T="$1"; FW="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
GEN="$T/generated-sources/aapt"; OUT="$T/aapt"
mkdir -p "$OUT" "$T/aars" "$T/classes"
for aar in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  [ -d "$d" ] && [ "$d" -nt "$aar" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  [ -d "$d/res" ] && python3 "$BASE/scripts/fix-aar-res.py" "$d/res"
done
# up to date?
if [ -f "$OUT/resources.ap_" ] && [ -d "$GEN" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/assets" "$T/aars" -newer "$OUT/resources.ap_" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$GEN" "$T/generated-sources/synthetic"; mkdir -p "$GEN"
# kotlinx.android.synthetic.main.<layout>[.view] accessors for the app's layouts
python3 "$BASE/scripts/gen-synthetics.py" "$APP_PKG" "$T/generated-sources/synthetic" "$BASE/src/main/res"
res_args=(-S "$BASE/src/main/res"); pkgs=()
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)
echo "aapt: ${#pkgs[@]} library res dirs; extra packages: $extra"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$extra" \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" -F "$OUT/resources.ap_"
