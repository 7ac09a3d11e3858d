#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies (their classes into
# target/classes or target/test-classes, their res/ for aapt) and runs aapt, which writes R.java
# and the resource package (with the assets) that Robolectric reads.
set -euo pipefail
framework_res=$1
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res_args=() packages=()
unpack() { # aar, classes dir
  local d=$t/aar-x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $t/aar/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aar/*.aar; do [ -f "$aar" ] && unpack "$aar" $t/test-classes; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/app.ap_
