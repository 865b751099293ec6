#!/usr/bin/env bash
# Build step (run by the pom at generate-sources): unpacks each AAR that dependency:copy put in
# target/aar and expands its classes.jar into target/classes, so that it is on the compile and test
# class path (Maven puts no AAR there), then compiles src/main/res with the
# res/ of every AAR into R.java and a resources apk with Debian's aapt (v1), and points
# Robolectric at them through com/android/tools/test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$base/src/main/res")
pkgs=(cn.com.garrivik.aiananas.kid.keepalive cn.com.garrivik.abvpnservice cn.com.garrivik.lib.autoPermission cn.com.garrivik.update)
for aar in "$target"/aar/*.aar; do
  d="${aar%.aar}"
  if [ ! "$d/classes.jar" -nt "$aar" ]; then
    rm -rf "$d"; unzip -qo "$aar" -x 'jni/*' -d "$d" 2>/dev/null || { echo "cannot unpack $aar" >&2; exit 1; }
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || { echo "cannot unpack $d/classes.jar" >&2; exit 1; }
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.com.garrivik.aiananas.kid
PROPS
