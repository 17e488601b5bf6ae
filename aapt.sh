#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes beside the app's, and lets Debian's aapt make R and the resource table.
set -e
t=target
rm -rf $t/aar-x $t/test-aar-x
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for kind in aar test-aar; do
  [ -d $t/$kind ] || continue
  out=$t/classes; [ $kind = aar ] || out=$t/test-classes
  for a in $(find $t/$kind -name '*.aar'); do
    d=$t/$kind-x/$(echo ${a#$t/$kind/} | tr / _)
    mkdir -p $d && unzip -qo $a -d $d
    for j in $d/classes.jar $(ls $d/libs/*.jar 2>/dev/null); do unzip -qo $j -d $out; done
  done
done
res=$(for d in $t/aar-x/*/res; do printf ' -S %s' $d; done)
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-x/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res $res -A src/main/assets --extra-packages $pkgs \
  -J $t/generated-sources/r -F $t/resources.ap_
