#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs listed by dependency:build-classpath, puts
# their classes on the class path, has Debian's aapt make R and the resource APK, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
app=solsator.whatsappstatussaverdownloader
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=() packages=()
unpack() { # $1: list of AAR paths, $2: folder for their classes
  local aar d jar pkg
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/assets/"; fi
    [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
    # aapt 10 reads older syntax than these AARs were written in
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    echo "$d/res $pkg" >> "$t/aar/resources.txt"
  done
}
unpack "$t/aars-main.txt" "$t/classes"
unpack "$t/aars-test.txt" "$t/test-classes"

while read -r dir pkg; do res_args+=(-S "$dir"); packages+=("$pkg"); done < "$t/aar/resources.txt"
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package "$app" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$app
EOF
