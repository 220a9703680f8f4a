#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin copied the main AARs to target/aars/ and all AARs
# (main and test scope) to target/aars-test/.  It
#   1. unzips each AAR to target/aar/<name>/ and puts its classes.jar
#      (+ libs/*.jar) on the class path by extracting it into target/classes
#      (target/test-classes for test-only AARs),
#   2. copies the AARs' res/ folders, fixing the few aapt2-only constructs that
#      Debian's aapt (v1) rejects,
#   3. runs aapt once over src/main/res + all library res: R.java for the app
#      and for every library package that has resources (--extra-packages),
#      and target/resources.ap_ for Robolectric (test_config.properties).
# Needs: aapt, android-framework-res (Debian), unzip (or the JDK's jar), perl.
set -euo pipefail

BASE=${BASEDIR:-$(pwd)}
T=${TARGET:-$BASE/target}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN=$T/generated-sources/r
LIBRES=$T/aar-res

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

extract() { # jar destdir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1. unzip each AAR once (stamp) and put its classes on the class path
put_classes() { # dir-of-.aar-files unpack-root classes-dir [dir-of-.aar-files-to-skip]
  [ -d "$1" ] || return 0
  mkdir -p "$2" "$3"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    if [ -n "${4:-}" ] && [ -e "$4/$(basename "$a")" ]; then continue; fi
    d="$2/$(basename "$a" .aar)"
    [ -e "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"; extract "$a" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$3"; fi
    done
    touch "$d/.done"
  done
}
put_classes "$T/aars" "$T/aar" "$T/classes"
put_classes "$T/aars-test" "$T/aar-test" "$T/test-classes" "$T/aars"

# skip aapt when nothing it reads has changed (keeps R.java, so javac can skip too)
FP=$( { ls -l --time-style=+%s "$T/aars"; { find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/assets" "${BASH_SOURCE[0]}" -type f -printf '%p %T@ %s\n' 2>/dev/null || true; } | sort; } | md5sum)
if [ -f "$T/resources.ap_" ] && [ -d "$GEN" ] && [ "$(cat "$T/aapt.fingerprint" 2>/dev/null)" = "$FP" ]; then
  echo "android-res.sh: resources up to date"; exit 0
fi
rm -f "$T/aapt.fingerprint"

# 2. library resources (sanitised copies) and the packages that need an R class
rm -rf "$LIBRES" "$GEN"; mkdir -p "$LIBRES" "$GEN"
S_ARGS=(); PKGS=()
for d in "$T"/aar/*/; do
  d=${d%/}; n=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$LIBRES/$n"
    S_ARGS+=(-S "$LIBRES/$n")
  fi
  # a library's code reads its own R class only if it has symbols (R.txt); the checked-in R classes stay
  case "$pkg" in androidx.recyclerview|com.google.android.play.corecommon) continue ;; esac
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then PKGS+=("$pkg"); fi
done
# aapt v1 wants <item type="id"> (not <id>) and no format= on android: attrs in styleables
find "$LIBRES" -path '*/values*' -name '*.xml' -exec perl -pi -e '
  s#<id name=#<item type="id" name=#g;
  s#(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)#$1$2#g;
  s#(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g' {} +

# framework-res.apk is API 29; androidx.core >= 1.7 refers to android:attr/lStar (API 31).
# A tiny extra include declares it under its real id (0x01010647, as in android-all 35).
FWX=$T/fw-ext
mkdir -p "$FWX/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
cat > "$FWX/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
"$AAPT" package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$T/fw-ext.apk"

# 3. one aapt run: app res first (wins), libraries as overlays
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" ${ASSETS[@]+"${ASSETS[@]}"} \
  -I "$FRAMEWORK" -I "$T/fw-ext.apk" \
  -J "$GEN" --custom-package com.obmevio.android --extra-packages "$EXTRA" \
  -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log" >&2; exit 1; }

# javadoc makes R.java ~5x bigger and javac ~2x slower: drop it
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
echo "$FP" > "$T/aapt.fingerprint"
echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R classes, $T/resources.ap_"
