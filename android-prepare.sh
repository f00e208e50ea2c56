#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by maven-antrun-plugin in generate-sources,
# after maven-dependency-plugin:build-classpath wrote the ordered lists of AAR files:
#   $BUILD/android/aars-main.txt  AARs of scope compile/runtime (':'-separated, Maven class path order)
#   $BUILD/android/aars-test.txt  AARs of every scope, test included
# It
#   1. unpacks each AAR into $BUILD/android/aar/<file name>/
#   2. extracts classes.jar (and libs/*.jar) of the main AARs into $BUILD/android/classes and of the
#      test-only AARs into $BUILD/android/test-classes; the POM puts these directories on kotlinc's
#      class path and copies them into target/classes and target/test-classes after kotlinc, for
#      javac and surefire,
#   3. runs aapt over the app's res plus every main AAR's res (app first, then libraries in Maven's
#      dependency order) to write R.java for the app and for every library package that has
#      resources or uses its R class ($BUILD/generated-sources/r), and the binary resources
#      $BUILD/android/resources.ap_ that Robolectric loads
#      (see src/test/resources-filtered/com/android/tools/test_config.properties).
# Needs: bash, unzip, aapt and android-framework-res (Debian: apt-get install aapt android-framework-res unzip).
# Usage: android-prepare.sh BUILD_DIR MANIFEST APP_RES_DIR [APP_ASSETS_DIR [OWN_PACKAGES]]
#   OWN_PACKAGES: the app's other packages that import their own R (':'-separated), sharing the app's res
set -euo pipefail

BUILD=$1
MANIFEST=$2
APP_RES=$3
APP_ASSETS=${4:-}
OWN_PACKAGES=${5:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-prepare: unzip not found (apt-get install unzip)" >&2; exit 1; }

OUT=$BUILD/android
GEN=$BUILD/generated-sources/r
rm -rf "$OUT/aar" "$OUT/classes" "$OUT/test-classes" "$GEN"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes" "$GEN"

read_list() { # ':'-separated list file -> one path per line
  if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi
}
mapfile -t MAIN_AARS < <(read_list "$OUT/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$OUT/aars-test.txt")

# unpack AAR $1 into $OUT/aar/<name>/ and its jars into class directory $2; print the unpacked dir
unpack() {
  local aar=$1 dest=$2 dir jar
  dir=$OUT/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  echo "$dir"
}

RES_ARGS=()
PACKAGES=()
if [ -n "$OWN_PACKAGES" ]; then IFS=: read -r -a PACKAGES <<< "$OWN_PACKAGES"; fi
declare -A IS_MAIN=()
for aar in "${MAIN_AARS[@]}"; do
  IS_MAIN[$aar]=1
  dir=$(unpack "$aar" "$OUT/classes")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | sed -n 1p)
  has_res=
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2-era AARs (e.g. constraintlayout 2.x) give framework attrs a format inside
    # <declare-styleable> (<attr format="float" name="android:alpha"/>); aapt (v1) takes that as a
    # second definition ("Attribute "android:alpha" has already been defined"): drop the format.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    RES_ARGS+=(-S "$dir/res")
    has_res=1
  fi
  # R class for the library's package: when it has resources, or when its code uses <package>.R
  if [ -n "$pkg" ]; then
    if [ -n "$has_res" ] || { [ -f "$dir/classes.jar" ] &&
        unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -a -c "${pkg//.//}/R\$" >/dev/null; }; then
      PACKAGES+=("$pkg")
    fi
  fi
done
for aar in "${ALL_AARS[@]}"; do
  if [ -z "${IS_MAIN[$aar]:-}" ]; then unpack "$aar" "$OUT/test-classes" >/dev/null; fi
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

EXTRA_ARGS=()
if [ ${#PACKAGES[@]} -gt 0 ]; then EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"); fi
ASSET_ARGS=()
if [ -n "$APP_ASSETS" ] && [ -d "$APP_ASSETS" ]; then ASSET_ARGS=(-A "$APP_ASSETS"); fi

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  "${EXTRA_ARGS[@]}" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
