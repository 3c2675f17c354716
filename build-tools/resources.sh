#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, links the app's and the libraries' resources with Debian's aapt
# into target/resources.ap_, and writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$TARGET"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/jetified"

unpack() { # aar, folder
  rm -rf "$2"; mkdir -p "$2"; unzip -qq -o "$1" -d "$2"
  mkdir -p "$2/jar"
  [ -f "$2/classes.jar" ] && unzip -qq -o "$2/classes.jar" -d "$2/jar"
  for j in "$2"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2/jar"; done
  return 0
}

res_dirs=(); packages=()
for kind in aars test-aars; do
  [ -d "$T/$kind" ] || continue
  for aar in "$T/$kind"/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      unpack "$aar" "$dir"
      if [[ "$name" != androidx.* ]] && grep -rqs 'android[./]support[./]' "$dir/jar" "$dir/res" "$dir/AndroidManifest.xml"; then
        java -cp "$PLUGIN_CLASSPATH" build-tools/Jetify.java "$aar" "$T/jetified/$name.aar"
        unpack "$T/jetified/$name.aar" "$dir"
      fi
      if [ -d "$dir/res" ]; then # aapt2 forms that aapt v1 rejects
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      fi
      touch "$dir/.done"
    fi
    if [ "$kind" = aars ]; then cp -r "$dir/jar/." "$T/classes/"; else cp -r "$dir/jar/." "$T/test-classes/"; fi
    [ "$kind" = aars ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=("$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages+=("$pkg:$dir/R.txt")
    fi
  done
done

# aapt v1 rejects a reference @id/x before any @+id/x: declare every referenced id once, given last
ids="$T/ids-res/values"; mkdir -p "$ids"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_.]+' src/main/res "${res_dirs[@]}" 2>/dev/null | sed 's#@id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids/ids.xml"

args=(package -f --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" -S src/main/res)
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
args+=(-S "$T/ids-res")
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$T/rtxt"; mkdir -p "$T/rtxt"
aapt "${args[@]}" -m -J "$T/rtxt" --output-text-symbols "$T/rtxt" -F "$T/resources.ap_"

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
python3 build-tools/rgen.py "$T/rtxt/R.txt" "$T/generated-sources/r" com.milavel.medicine com.milavel.base com.hyphenate.easeim -- "${packages[@]}"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.milavel.medicine
PROPS
