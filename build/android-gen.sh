#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), makes R with aapt from the app's res and the AARs' res, and makes the
# binder interfaces with aidl. $1: ':'-joined AAR name prefixes whose res is not merged.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-sources/aidl
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/generated-sources/aidl
res=(-S src/main/res)
pkgs=()
for f in $t/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d $t/aar/$n
  [ -f $t/aar/$n/classes.jar ] && unzip -qo $t/aar/$n/classes.jar -d $t/classes -x 'META-INF/*'
  skip=
  for p in ${1//:/ }; do [[ $n == $p.* ]] && skip=1; done
  [ -n "$skip" ] && continue
  [ -d $t/aar/$n/res ] && res+=(-S $t/aar/$n/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
for a in $(find src/main/aidl -name '*.aidl'); do
  aidl -Isrc/main/aidl -o$t/generated-sources/aidl "$a"
done
