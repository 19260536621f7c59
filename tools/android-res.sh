#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs given as arguments, puts their classes into
# target/classes, compiles src/main/res with theirs through Debian's aapt into R classes and
# target/resources.ap_, and writes Robolectric's test_config.properties.
# Usage: android-res.sh TARGET_DIR AAR...
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1; shift
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$@"; do
  name=$(basename "$aar" .aar)
  case "$name" in monitor-*) name=monitor ;; esac
  dir=$target/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ "$name" = monitor ] || unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
  if [ "$name" != monitor ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.bugtags.library)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanvenix.org.jht_app_android
PROPS
