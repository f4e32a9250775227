#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
#  - wrote target/android/aars-{main,test}.txt: the AAR files of the compile+runtime / test scopes
#  - unpacked AndroidManifest.xml + resources.arsc of android-all 14 into target/android/framework
# Steps:
#   1. unpack each AAR once; its classes.jar (+ libs/*.jar) -> target/classes (main) or
#      target/test-classes (test)
#   2. aapt (Debian's aapt 1): app res + every AAR's res -> target/android/resources.ap_,
#      the app's R.java and R.txt; tools/GenR.java -> R.java of every library package
#   3. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: android-prepare.sh <basedir> <build dir> <app package> <local maven repository> <java home>
set -euo pipefail
BASE=$1 T=$2 PKG=$3 REPO=$4 JDK=$5
HERE=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found: apt-get install -y aapt" >&2; exit 1; }

A=$T/android
GEN=$T/generated-sources/aapt
mkdir -p "$A/aar" "$T/classes" "$T/test-classes"

aar_dir() { echo "$A/aar/$(dirname "${1#"$REPO"/}")"; }   # <group path>/<artifact>/<version>
aar_files() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # one path a line, last one included

# --- 0. the sources to compile: src/main/java + stubs/sdk, less what tools/left-out.txt lists ----
# (one line each: a path, a file or a folder ending in /, then "  # reason")
SRC=$T/sources/main
rm -rf "$SRC"; mkdir -p "$SRC"
sed -e 's/[[:space:]]*#.*//' -e '/^[[:space:]]*$/d' "$BASE/tools/left-out.txt" > "$A/left-out.paths"
for root in src/main/java stubs/sdk; do
  if [ -d "$BASE/$root" ]; then (cd "$BASE" && find "$root" -type f \( -name "*.kt" -o -name "*.java" \)); fi
done | awk 'NR == FNR { x[$0] = 1; next }
  { for (p in x) if ($0 == p || (p ~ /\/$/ && index($0, p) == 1)) next; print }' "$A/left-out.paths" - |
while IFS= read -r f; do
  rel=${f#src/main/java/}; rel=${rel#stubs/sdk/}
  mkdir -p "$SRC/$(dirname "$rel")"
  ln -s "$BASE/$f" "$SRC/$rel"
done

# --- 1. unpack each AAR once; put its classes on the class path -------------------------------
for scope in main test; do
  list=$A/aars-$scope.txt
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  stamp=$dest/.aar-classes.stamp
  [ -f "$stamp" ] && [ ! "$list" -nt "$stamp" ] && continue
  aar_files "$list" | while IFS= read -r aar; do
    d=$(aar_dir "$aar")
    if [ ! -f "$d/.unpacked" ]; then
      mkdir -p "$d"
      unzip -q -o "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]
      if [ -d "$d/res" ]; then
        # aapt 1 does not know two aapt2-isms found in current AARs:
        #   <id name="x"/>                               -> <item type="id" name="x"/>
        #   <attr format=".." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      fi
      echo "$scope" > "$d/.unpacked"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
  rm -rf "$dest/module-info.class" "$dest/META-INF/versions"
  touch "$stamp"
done

# --- 2. resources ------------------------------------------------------------------------------
# Link against the framework resources of android-all 14 (API 34): Debian's framework-res.apk is
# API 29 and lacks attributes the libraries use (android:lStar, android:windowSplashScreen*, ...);
# aapt cannot parse android-all 15's resources.arsc.
FW=$A/framework-res.apk
if [ ! -f "$FW" ] || [ "$A/framework/resources.arsc" -nt "$FW" ]; then
  (cd "$A/framework" && "$JDK/bin/jar" -c -M -0 -f "$FW" AndroidManifest.xml resources.arsc)
fi
MANIFEST=$BASE/src/main/AndroidManifest.xml
APK=$A/resources.ap_
changed=$(find "$MANIFEST" "$BASE/src/main/res" "$BASE/src/main/assets" "$A"/aars-*.txt "$FW" "$0" \
  -newer "$APK" 2>/dev/null | head -1 || true)
if [ ! -f "$APK" ] || [ ! -d "$GEN" ] || [ -n "$changed" ]; then
  res_args=()
  [ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")   # first -S wins
  : > "$A/r-list.txt"
  for scope in main test; do
    aar_files "$A/aars-$scope.txt" | sort | while IFS= read -r aar; do aar_dir "$aar"; done
  done > "$A/aar-dirs.txt"
  while IFS= read -r d; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      if [ -n "$p" ] && [ "$p" != "$PKG" ]; then echo "$p $d/R.txt" >> "$A/r-list.txt"; fi
    fi
  done < "$A/aar-dirs.txt"
  asset_args=()
  [ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
  rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${asset_args[@]}" \
    -J "$GEN" --output-text-symbols "$A" -F "$APK"
  "$JDK/bin/java" "$HERE/GenR.java" "$A/R.txt" "$GEN" "$A/r-list.txt"
fi

# --- 3. where Robolectric finds the manifest and the resources -------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
EOF
