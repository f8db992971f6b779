#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths and
# links the app's resources with theirs through Debian's aapt: R sources and target/resources.ap_.
set -euo pipefail
cd target
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes test-classes
res=() packages=com.thunder.mylibrary
for scope in compile runtime test; do
  [ -d aars/$scope ] || continue
  [ $scope = test ] && out=test-classes || out=classes
  for f in aars/$scope/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*'
    done
    if [ $scope != test ] && [ -d "$d/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor android: attributes redeclared with a format.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      res+=(-S "$d/res")
      packages+=:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J generated-sources/r -F resources.ap_
