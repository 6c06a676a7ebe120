#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources). Does the part of the Android Gradle plugin's
# work that the tests need, with Debian's aapt (v1) instead of an Android SDK:
#   0. makes the kotlin-android-extensions compiler plugin loadable by kotlin-maven-plugin (UnshadeKotlinPlugin.java);
#   1. unpacks every resolved AAR: its classes.jar (+ libs/*.jar) merged into $LIBS_MAIN (compile/runtime AARs)
#      or $LIBS_TEST (test-only AARs, e.g. androidx.test:monitor that Robolectric brings); res/, R.txt, assets aside;
#   2. aapt over the app's res + every AAR's res: the app's R.java, the symbol table R.txt and a resource apk;
#      then one R.java per library package holding that library's symbols (LibraryR.java);
#   3. writes com/android/tools/test_config.properties, which tells Robolectric where manifest, apk and assets are.
# Inputs (environment, set in pom.xml): BASEDIR BUILD_DIR APP_PACKAGE GEN_DIR LIBS_MAIN LIBS_TEST
#   and EXTRA_R_PACKAGES (optional, ':'-separated): in-source packages that need an R class with every symbol
# Inputs (files, written by maven-dependency-plugin in phase initialize):
#   $BUILD_DIR/android/aars-main.txt, aars-test.txt  ':'-separated paths of the resolved .aar files
#   $BUILD_DIR/kotlin-plugins/kotlin-android-extensions.jar
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}" "${GEN_DIR:?}" "${LIBS_MAIN:?}" "${LIBS_TEST:?}"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res (API 29)
ANDROID_DIR="$BUILD_DIR/android"
AAR_DIR="$ANDROID_DIR/aars"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES_DIR="$BASEDIR/src/main/res"
ASSETS_DIR="$BASEDIR/src/main/assets"
RES_APK="$ANDROID_DIR/resources.ap_"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
STAMP="$(cksum < "${BASH_SOURCE[0]}" | cut -d' ' -f1)"   # re-unpack AARs when this script changes

log() { echo "[android-prepare] $*"; }
unz() { unzip -q -o "$@" || [ $? -eq 11 ]; }   # exit 11: none of the named entries exist (fine)

# --- tools: Debian's aapt and the framework resources it links against ------------------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null 2>&1; then
  log "installing Debian packages aapt android-framework-res unzip"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  mkdir -p "$ANDROID_DIR"
  if ! $SUDO apt-get install -y -q aapt android-framework-res unzip >"$ANDROID_DIR/apt.log" 2>&1; then
    $SUDO apt-get update -q >>"$ANDROID_DIR/apt.log" 2>&1
    $SUDO apt-get install -y -q aapt android-framework-res unzip >>"$ANDROID_DIR/apt.log" 2>&1 \
      || { cat "$ANDROID_DIR/apt.log"; exit 1; }
  fi
fi

rm -rf "$LIBS_MAIN" "$LIBS_TEST" "$GEN_DIR" "$ANDROID_DIR/merged-assets" "$ANDROID_DIR/app-res"
mkdir -p "$ANDROID_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$LIBS_MAIN" "$LIBS_TEST" "$ANDROID_DIR/merged-assets" \
         "$BUILD_DIR/generated-test-resources/android/com/android/tools"

# --- 0. kotlin-android-extensions for the plain (unshaded) kotlin-compiler that kotlin-maven-plugin runs ---
KAE_IN="$BUILD_DIR/kotlin-plugins/kotlin-android-extensions.jar"
KAE_OUT="$BUILD_DIR/kotlin-plugins/kotlin-android-extensions-unshaded.jar"
if [ ! -f "$KAE_OUT" ] || [ "$KAE_IN" -nt "$KAE_OUT" ]; then
  "$JAVA" "$BASEDIR/scripts/UnshadeKotlinPlugin.java" "$KAE_IN" "$KAE_OUT"
fi

# --- the part of src/main/java in the build: every file but those README.md lists between the markers
#     "not-in-build:start" and "not-in-build:end" (one "- `path`" a line, relative to src/main/java) ---------
APP_SRC="${APP_SRC:-$BUILD_DIR/app-src}"
rm -rf "$APP_SRC"; mkdir -p "$APP_SRC"
# (NOT_IN_BUILD=file: read the list from that file instead, to try a larger part of the tree)
sed -n '/not-in-build:start/,/not-in-build:end/s/^- `\([^`]*\)`.*/\1/p' "${NOT_IN_BUILD:-$BASEDIR/README.md}" | sort -u > "$ANDROID_DIR/not-in-build.txt"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) \
  | comm -23 - "$ANDROID_DIR/not-in-build.txt" | while read -r f; do
      mkdir -p "$APP_SRC/$(dirname "$f")"; ln -s "$BASEDIR/src/main/java/$f" "$APP_SRC/$f"
    done
log "sources: $(find "$APP_SRC" -type l | wc -l) files of src/main/java in the build, $(wc -l < "$ANDROID_DIR/not-in-build.txt") listed out"
# stubs/<library>/ folders merged into one tree of links, so that each Java package sits in its own folder
# (kotlinc finds Java sources by package folder below a source root)
STUB_SRC="${STUB_SRC:-$BUILD_DIR/stub-src}"
rm -rf "$STUB_SRC"; mkdir -p "$STUB_SRC"
for d in "$BASEDIR"/stubs/*/; do [ -d "$d" ] && cp -rs "$d." "$STUB_SRC/"; done

# --- 1. unpack AARs --------------------------------------------------------------------------------------
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$ANDROID_DIR/aars-main.txt")
mapfile -t ALL_AARS  < <(read_list "$ANDROID_DIR/aars-test.txt")
declare -A IS_MAIN=()
for a in "${MAIN_AARS[@]}"; do IS_MAIN["$a"]=1; done

# AAR resources are written for aapt2; Debian's aapt (v1) rejects three of its idioms:
#   values: <id name="x"/>                               -> <item type="id" name="x"/>
#   values: <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/>
#           (a format on a framework attr inside a styleable reads as a redefinition of that attr)
#   layouts, menus, xml: "@id/x" used above the "@+id/x" that declares it -> "@+id/x" (same meaning)
aapt1_compat() {   # $1 = a res directory, edited in place
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# libraries built on the old support library (SmartRefreshLayout): their references are moved to AndroidX, as
# Gradle's Jetifier would do (the more specific prefix first)
jetify() {
  "$JAVA" "$BASEDIR/scripts/UnshadeKotlinPlugin.java" "$1" "$1.jetified" \
    android/support/v4/view/ViewPager=androidx/viewpager/widget/ViewPager \
    android/support/v4/view/=androidx/core/view/ \
    android/support/v4/widget/NestedScrollView=androidx/core/widget/NestedScrollView \
    android/support/v4/content/=androidx/core/content/ \
    android/support/v7/widget/RecyclerView=androidx/recyclerview/widget/RecyclerView \
    android/support/design/widget/AppBarLayout=com/google/android/material/appbar/AppBarLayout \
    android/support/design/widget/CoordinatorLayout=androidx/coordinatorlayout/widget/CoordinatorLayout \
    android/support/annotation/=androidx/annotation/ >/dev/null
  mv "$1.jetified" "$1"
}

unpack_aar() {   # $1 = .aar file, $2 = where its classes go; prints the unpacked directory
  local aar="$1" dest="$2" dir jar
  dir="$AAR_DIR/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.unpacked-$STAMP" ] || [ "$aar" -nt "$dir/.unpacked-$STAMP" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unz "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*'
    case "$aar" in */androidx/*|*/com/google/*) ;; *) [ -f "$dir/classes.jar" ] && jetify "$dir/classes.jar" ;; esac
    aapt1_compat "$dir/res"
    touch "$dir/.unpacked-$STAMP"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # keep META-INF/*.kotlin_module: Kotlin needs them to see top-level functions (core-ktx's bundleOf, ...)
    [ -f "$jar" ] && unz "$jar" -d "$dest" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" 2>/dev/null
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$ANDROID_DIR/merged-assets/"
  echo "$dir"
}

RES_ARGS=()               # -S for each library res dir
declare -A PKG_RTXT=()    # library package -> its R.txt file(s)
for aar in "${MAIN_AARS[@]}"; do
  dir="$(unpack_aar "$aar" "$LIBS_MAIN")"
  has_res=; if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); has_res=1; fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -n1)"
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
  if [ -s "$dir/R.txt" ]; then rtxt="$dir/R.txt"; elif [ -n "$has_res" ]; then rtxt="-"; else continue; fi
  PKG_RTXT["$pkg"]="${PKG_RTXT[$pkg]:+${PKG_RTXT[$pkg]}:}$rtxt"
done
n_test=0
for aar in "${ALL_AARS[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  unpack_aar "$aar" "$LIBS_TEST" >/dev/null
  n_test=$((n_test + 1))
done
log "unpacked ${#MAIN_AARS[@]} AARs into $LIBS_MAIN, $n_test test-only AARs into $LIBS_TEST"

# --- 2. aapt ---------------------------------------------------------------------------------------------
# the app's res is compiled from a copy that gets the same rewrites (aapt's errors then name
# target/android/app-res/<the same relative path>); the app's assets go over the libraries'
APP_RES="$ANDROID_DIR/app-res"
cp -r "$RES_DIR" "$APP_RES"; aapt1_compat "$APP_RES"
[ -d "$ASSETS_DIR" ] && cp -r "$ASSETS_DIR/." "$ANDROID_DIR/merged-assets/"
# -S order matters: the first directory wins, so the app's res comes first and the libraries after it;
# --auto-add-overlay lets the later (library) directories add resources the app doesn't define.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  -A "$ANDROID_DIR/merged-assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_DIR" \
  --output-text-symbols "$ANDROID_DIR" \
  -F "$RES_APK"
# each library's R class holds only its own symbols (its R.txt), with the ids aapt just gave them
LIB_ARGS=(); for pkg in "${!PKG_RTXT[@]}"; do LIB_ARGS+=("$pkg=${PKG_RTXT[$pkg]}"); done
# in-source packages that use their own R class get every symbol (EXTRA_R_PACKAGES, ':'-separated)
IFS=':' read -r -a EXTRA <<< "${EXTRA_R_PACKAGES:-}"
for pkg in "${EXTRA[@]}"; do [ -n "$pkg" ] && LIB_ARGS+=("$pkg=-"); done
"$JAVA" "$BASEDIR/scripts/LibraryR.java" "$ANDROID_DIR/R.txt" "$GEN_DIR" "${LIB_ARGS[@]}"
log "aapt: $(find "$GEN_DIR" -name R.java | wc -l) R.java files ($(du -sh "$GEN_DIR" | cut -f1)), resource apk $RES_APK"

# --- 3. Robolectric's build-system config (read from the test class path) --------------------------------
cat > "$BUILD_DIR/generated-test-resources/android/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ANDROID_DIR/merged-assets
android_resource_apk=$RES_APK
android_custom_package=$APP_PACKAGE
EOF
