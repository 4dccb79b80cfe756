#!/bin/sh
# Run by Maven: unpacks the AARs that it copied to target/aar, puts their classes on the class
# path, and links the app's and the AARs' resources with aapt into R and target/resources.ap_.
set -e
cd target/aar
S= P=
mkdir -p ../classes ../generated-sources/r
for a in *.aar; do
  d=${a%.aar}
  mkdir -p $d
  (cd $d && jar xf ../$a && cd ../../classes && jar xf ../aar/$d/classes.jar)
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
m=../../src/main
aapt package -f -m --auto-add-overlay -M $m/AndroidManifest.xml -S $m/res $S -A $m/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/r \
  -F ../resources.ap_ --extra-packages ${P#:}
