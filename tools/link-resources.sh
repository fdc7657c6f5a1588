#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class path
# (target/classes), compiles their res/ and the app's src/main/res with aapt2, and links them into
# target/app.ap_ (the resources Robolectric loads) and the R classes in target/generated-sources/r.
set -euo pipefail
android_jar=$1
t=target
mkdir -p $t/aars $t/classes $t/flat $t/generated-sources/r
packages="com.meltenex.base.manage:plug.shy.amap:shy.zkwl.consignor:shy.zkwl.makecargo:shy.zkwl.plug"
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $t/flat/aar-$name.zip
    fi
  fi
  if [ -f $t/flat/aar-$name.zip ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
echo "$packages" > $t/extra-packages.txt
rm -f $t/flat/app.zip
aapt2 compile --dir src/main/res -o $t/flat/app.zip
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt2 link -o $t/app.ap_ -I "$android_jar" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java $t/generated-sources/r --extra-packages "$packages" \
  --auto-add-overlay $t/flat/aar-*.zip $t/flat/app.zip
