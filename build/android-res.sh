#!/usr/bin/env bash
# Android resource step of the Maven build, run by exec-maven-plugin in generate-sources:
#   bash build/android-res.sh <basedir> <target dir> <app package>
# - unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} and unzips
#   their classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test),
#   which puts them on the compile and test class paths;
# - rewrites the AAR resources into forms that Debian's aapt v1 accepts;
# - runs aapt on the app manifest and res plus the AAR res against the Android 10 framework-res:
#   app R.java into target/generated-sources/aapt, merged symbols (R.txt) and resources.ap_
#   into target/aapt;
# - writes one R class per AAR package (build/lib-r.awk: the AAR's R.txt symbols with the
#   merged ids);
# - writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
set -euo pipefail

BASEDIR=$1
TARGET=$2
PKG=$3
HERE=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

EXPLODED=$TARGET/aar/exploded
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/aapt
ASSETS=$BASEDIR/src/main/assets
[ -d "$ASSETS" ] || ASSETS=$OUT/assets

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$EXPLODED" "$GEN" "$OUT"
mkdir -p "$EXPLODED/main" "$EXPLODED/test" "$GEN" "$OUT/assets" "$TARGET/classes" "$TARGET/test-classes"

# Unpack: loop over the .aar files (not over folders left by an earlier run)
for kind in main test; do
  classes=$TARGET/classes
  [ "$kind" = test ] && classes=$TARGET/test-classes
  for aar in "$TARGET/aar/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$EXPLODED/$kind/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
done

# Normalise the AAR resources for aapt v1 (aapt2 accepts these forms, aapt v1 does not)
RES_ARGS=()
for dir in "$EXPLODED/main"/*/; do
  res=${dir%/}/res
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || continue
  # values: <id name=".."/> -> <item type="id" ../>; no format on android: attrs;
  # <dimen>30%</dimen> -> fraction item
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge;
    s{<dimen\s+name="([^"]*)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
  '
  # layouts, colours, drawables, ...: forward references "@id/x" -> "@+id/x"
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  RES_ARGS+=(-S "$res")
done

# aapt: with several -S the first match wins, so the app's res comes first
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
aapt package -f -m -J "$GEN" -M "$OUT/AndroidManifest.xml" -S "$BASEDIR/src/main/res" \
  "${RES_ARGS[@]}" -A "$ASSETS" --auto-add-overlay --max-res-version 29 \
  --output-text-symbols "$OUT" -I "$FRAMEWORK" -F "$OUT/resources.ap_"

# Library R classes, one per AAR package (several AARs may share a package)
declare -A LIB_R
for dir in "$EXPLODED/main"/*/; do
  rtxt=${dir%/}/R.txt
  [ -s "$rtxt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir%/}/AndroidManifest.xml" | head -n 1)
  [ -n "$lib" ] && [ "$lib" != "$PKG" ] || continue
  LIB_R[$lib]="${LIB_R[$lib]:-}$rtxt"$'\n'
done
for lib in "${!LIB_R[@]}"; do
  mapfile -t files < <(printf '%s' "${LIB_R[$lib]}")
  mkdir -p "$GEN/${lib//.//}"
  awk -v pkg="$lib" -f "$HERE/lib-r.awk" "$OUT/R.txt" "${files[@]}" > "$GEN/${lib//.//}/R.java"
done

# The maker's helper modules use the app's resources under their own packages' R
for lib in com.garlerix.libutils com.garlerix.libview; do
  mkdir -p "$GEN/${lib//.//}"
  sed "s/^package $PKG;/package $lib;/" "$GEN/${PKG//.//}/R.java" > "$GEN/${lib//.//}/R.java"
done

# Robolectric finds the app's resources through this file on the test class path
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_resources=$BASEDIR/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

echo "android-res.sh: $(ls "$TARGET/aar/main"/*.aar 2>/dev/null | wc -l) main AARs, ${#RES_ARGS[@]} res args, ${#LIB_R[@]} library R classes"
