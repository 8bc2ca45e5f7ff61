#!/usr/bin/env bash
# Does what the Android Gradle plugin would do for this build, with Debian's aapt and gcc:
# puts the AARs' classes on the class paths, makes R and the resource apk that Robolectric
# reads, and builds the native stand-in library. Maven runs it; the argument is the JDK home.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=$1
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native

overlays=()
pkgs=com.welsalix.tool
unpack() { # an AAR, the folder its classes go to
  local d=$T/aar-x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  # aapt 1 refuses the androidx 1.0.0 resources beside their support twins, which define the
  # same names; their R packages are still made.
  case $(basename "$1") in
    androidx.*) ;;
    *) [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && overlays+=(-S "$d/res") ;;
  esac
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done
rm -f $T/classes/module-info.class $T/test-classes/module-info.class

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages "$pkgs" -A src/test/assets -F $T/resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.welsalix.bno.grasma.tc.welsalix
PROPS

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/NEOnlineUnityHelper.c \
  -o $T/native/libNEOnlineUnityHelper.so
