#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): it unpacks each AAR, then
#  - puts each AAR's classes.jar (and libs/*.jar) into target/classes, on the class path;
#  - runs Debian's aapt once over the app's res/ and every AAR's res/, which makes R for the app
#    package and for each AAR package, and the resource package (.ap_) that Robolectric reads;
#  - writes Robolectric's test_config.properties that points at them.
set -euo pipefail
build=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$build/classes" "$build/generated-sources/r" "$build/assets"
rm -rf "$build/aars"
for file in "$build"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  mkdir -p "$build/aars/$name"
  unzip -qqo "$file" -d "$build/aars/$name"
done
res_args=(-S "$top/src/main/res")
packages=()
for aar in "$build"/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -x 'META-INF/*' -d "$build/classes"
  for jar in "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$build/classes"
  done
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# The tree's own filter views (ru.cyvatix.filter) read their ids from ru.cyvatix.filter.R.
packages+=("ru.cyvatix.filter")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.obnodex.android' | paste -sd: -)

rm -rf "$build/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
  -J "$build/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$build/app.ap_"

config="$build/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$build/assets
android_resource_apk=$build/app.ap_
android_custom_package=com.obnodex.android
PROPS
