#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars: their classes go into
# target/classes, their res/ folders to aapt beside the app's own. The test-only AARs of
# <target>/test-aars have no resources; their classes go into target/test-classes. aapt writes R (app and library
# packages) and the resources.ap_ that Robolectric reads through test_config.properties.
set -euo pipefail
target=$1 package=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aars-unpacked r_dir=$target/generated-sources/r
mkdir -p "$unpacked" "$r_dir" "$target/classes" "$target/test-classes/com/android/tools"
res_args=() extra=()
unpack() { # aar, folder for its classes
  dir=$unpacked/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi # 11: no META-INF to leave out
    done
  fi
}
for aar in "$target"/test-aars/*.aar; do
  unpack "$aar" "$target/test-classes"
done
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra_packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$r_dir" --extra-packages "$extra_packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
