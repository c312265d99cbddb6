#!/bin/sh
# Fetches the androidx libraries (without their POMs, which name AARs as jars), unpacks their
# classes and links the resources with Debian's aapt.
set -e
T=$PWD/target
mkdir -p $T/aar $T/gen $T/classes
D=
for a in compose.runtime:1.7.5:runtime-android,runtime-saveable-android \
 compose.ui:1.7.5:ui-android,ui-geometry-android,ui-graphics-android,ui-text-android,ui-unit-android,ui-util-android \
 compose.foundation:1.7.5:foundation-android,foundation-layout-android \
 compose.animation:1.7.5:animation-android,animation-core-android \
 compose.material:1.7.5:material-ripple-android \
 compose.material3:1.3.1:material3-android activity:1.9.3:activity,activity-compose \
 lifecycle:2.8.7:lifecycle-runtime-android,lifecycle-viewmodel-android,lifecycle-viewmodel-savedstate,lifecycle-runtime-compose-android,lifecycle-viewmodel-compose-android,lifecycle-common-jvm \
 core:1.13.1:core,core-ktx savedstate:1.2.1:savedstate customview:1.0.0:customview-poolingcontainer \
 arch.core:2.2.0:core-runtime,core-common emoji2:1.3.0:emoji2 collection:1.4.4:collection-jvm test:1.7.2:monitor; do
  IFS=: read g v n <<E
$a
E
  for n in $(echo $n | tr , ' '); do
    t=aar; case $n in *-jvm|core-common) t=jar; esac
    D="$D<dependency><groupId>androidx.$g</groupId><artifactId>$n</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>$D</dependencies></project>" > $T/aar.xml
mvn -q -f $T/aar.xml dependency:copy-dependencies -DoutputDirectory=$T/aar
S= P=
for a in $T/aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && S="$S -S $d/res"
done
(cd $T/classes && for j in $T/aar/*.jar $T/aar/*/classes.jar; do unzip -qo $j; done)
find $T/aar -name values.xml | xargs sed -i 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g; /android:lStar/d'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/gen -F $T/app.ap_
javac -d $T/classes $(find $T/gen -name R.java)
