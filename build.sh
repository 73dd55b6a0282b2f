#!/bin/bash
# Run by Maven: unpacks the AARs, links the resources into R and target/res.apk, makes the Sheets
# stand-in's certificate and compiles the Kotlin. KC: the compiler's class path, CP: the app's.
set -e
cd target
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res -S ../stubs/res $S --extra-packages ${P#:} -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
[ -f sheets.p12 ] || keytool -genkeypair -keystore sheets.p12 -storepass changeit -keyalg RSA \
  -dname CN=sheets.googleapis.com -ext san=dns:sheets.googleapis.com -validity 3650
cd ..
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.support.annotation:warn -cp "$CP" -d target/kotlin \
  -Xplugin=$(tr : '\n' <<<"$KC" | grep android-extensions) -P plugin:org.jetbrains.kotlin.android:package=com.velvanor.whatsappgroups \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" src/main/java stubs
cp -r target/kotlin/. target/classes
