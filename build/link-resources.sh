#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths, and
# links the app's res/ with every library's res/ in one aapt call. aapt writes R for com.IxvaVio
# and each library package; Robolectric reads the linked resources through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD/target
mkdir -p "$top/classes" "$top/test-classes/com/android/tools" "$top/generated-sources/r"
rm -rf "$top/aar" && mkdir -p "$top/aar"
res=(-S src/main/res)
packages=()
for aar in "$top"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$top/aar/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own AARs belong to the tests alone.
  dest=$top/classes
  case $name in androidx.test*) dest=$top/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  rm -f "$dest/module-info.class"
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt v1 refuses a few forms that newer tools write; the copy is rewritten, not its meaning.
    find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr name="android:lStar"(\s+format="[^"]*")?/<attr name="android_lStar" format="float"/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
      s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$top/generated-sources/r" --extra-packages "$extra" -F "$top/app.ap_"
cat > "$top/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$top/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.IxvaVio
EOF
