#!/usr/bin/env bash
# Build step run by Maven (exec plugin, generate-sources): puts the AARs' classes on the class
# path and makes R.java and the resource apk with Debian's aapt.
# Usage: android-prepare.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; framework=$3
manifest=$base/src/main/AndroidManifest.xml
aars=$(cat "$out/aars.txt")
work=$out/aar
gen=$out/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # Classes go where the compiler and Surefire already look.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res_args+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  fi
done

# The launcher's classes name R from their own package.
packages+=(com.example.splashscreen)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$out/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar; with the attribute dropped, it reads the
# library's own lStar instead.
for f in $(grep -rl 'int ColorStateListItem_lStar = ' "$gen"); do
  sed -i -E 's#(public static final int ColorStateListItem_lStar = ([0-9]+);)#\1\n        public static final int ColorStateListItem_android_lStar = \2;#' "$f"
done

# Robolectric finds the app's binary resources through this file on the test class path.
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.cyredor.ghostsandspirits
EOF
