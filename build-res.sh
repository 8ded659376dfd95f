#!/usr/bin/env bash
# Run by Maven before compiling: puts each AAR's classes in target/classes and links the app's and
# the AARs' resources with Debian's aapt into target/app.apk, with an R class for each AAR's package.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/gen && mkdir -p $t/aar-x $t/gen $t/classes
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name="x"/> nor a format on an android: attribute.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx androidx.appcompat | sort -u | paste -sd:)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk \
  --custom-package androidx.appcompat --extra-packages "$extra"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
