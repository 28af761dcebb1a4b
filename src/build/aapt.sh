#!/usr/bin/env bash
# Android build step that Maven runs before javac: unpacks each AAR, puts its classes.jar on the
# classpath (target/classes, or target/test-classes for the test-only ones), links the app's
# resources with the libraries' through Debian's aapt, writes R for the app and for each library
# package, the resource APK, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
top=$(pwd)
aar=target/aar
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes/com/android/tools "$gen"

res=()
pkgs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}
  [ "$d" -nt "$f" ] || { rm -rf "$d"; unzip -qo "$f" -d "$d"; }
  case $(basename "$d") in
    monitor|espresso-idling-resource) out=target/test-classes ;;
    *) out=target/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  --custom-package ralvorix.samangan.ir.doctoryabappvolley \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -F target/resources.apk

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.apk
android_merged_assets=$top/src/main/assets
android_custom_package=ralvorix.samangan.ir.doctoryabappvolley
PROPS
