#!/bin/bash
# Called by Maven (generate-sources). Needs: unzip, aapt, android-framework-res (Debian packages).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. puts their classes.jar (and libs/*.jar) contents on the class path:
#       main AARs -> target/classes (compile + test class path), test AARs -> target/aar-test-classes
#  3. runs aapt: R.java for the app and for every library whose code uses its own R, plus the
#     compiled resource APK target/resources.ap_ that Robolectric loads (binary resources mode)
# usage: android-prepare.sh <project.basedir> <project.build.directory> <project.build.outputDirectory>
set -euo pipefail
BASE="$1"; TARGET="$2"; CLASSES="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$TARGET/generated-sources/r"

unpack() {  # $1 = main|test, $2 = where the classes go
  local kind="$1" dest="$2" f d j
  rm -rf "$TARGET/aar/$kind"; mkdir -p "$TARGET/aar/$kind" "$dest"
  for f in "$TARGET/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$TARGET/aar/$kind/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
    done
  done
}
unpack main "$CLASSES"
unpack test "$TARGET/aar-test-classes"

res=(-S "$BASE/src/main/res")      # app resources first = highest priority
pkgs=()
for d in "$TARGET"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "${d%/}/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # the library needs an R class of its own package if its code references <package>/R$...
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -acF "${p//.//}/R\$" >/dev/null; then
    [[ " ${pkgs[*]-} " == *" $p "* ]] || pkgs+=("$p")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
assets=()
if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
