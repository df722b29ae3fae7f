#!/bin/sh
# Unpacks the AARs that the dependency plugin copied to target/aar-files, with their classes in
# target/classes where the compiler and the tests find them, then runs Debian's aapt
# once over the app's and the libraries' resources: it writes R for the app and for each library
# package, and the resource APK and test_config.properties that Robolectric loads.
set -e
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
res="" pkgs=""
for f in "$T"/aar-files/*.aar; do
    d="$T/aars/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$f")
        classes="$T/classes"
        [ "$(basename "$d")" = test-monitor ] && classes="$T/test-classes"
        mkdir -p "$classes"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$classes" && jar xf "$j" && rm -rf META-INF)
        done
    fi
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
# The view pager indicator is an apklib: its sources are compiled with the app, less the classes
# that clash with android-all.
rm -f "$T"/aars/apklib/src/com/viewpagerindicator/IcsLinearLayout.java \
      "$T"/aars/apklib/src/com/viewpagerindicator/TabPageIndicator.java \
      "$T"/aars/apklib/src/com/viewpagerindicator/IconPageIndicator.java
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_" -A src/main/assets \
    --extra-packages "${pkgs#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.telrinia.android
PROPS
