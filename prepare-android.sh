#!/bin/bash
# Run by pom.xml in generate-sources. Maven puts no AAR on a class path: this unpacks the AARs that
# it copied to target/aars, extracts their classes into target/classes (target/test-classes for the
# test-only androidx.test ones), and has aapt make R and target/resources.ap_ from the app's and the
# libraries' resources.
set -e
cd "$(dirname "$0")"
res=()
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  case $(basename "$dir") in androidx.test*) out=target/test-classes ;; *) out=target/classes ;; esac
  mkdir -p "$out"
  unzip -q -o "$dir/classes.jar" '*.class' -d "$out"
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J target/generated-sources/r -F target/resources.ap_
