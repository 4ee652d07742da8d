#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven resolved, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's and the libraries' resources:
# R.java for memberclicks.aira.org and each library, and the resource package Robolectric reads.
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aars/$name"
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for apklib in "$target"/aar-files/*.apklib; do
    dir="$target/apklib"
    # The app uses CirclePageIndicator alone; the library's IcsLinearLayout doesn't compile on SDK 35.
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$apklib" AndroidManifest.xml 'res/*' \
        src/com/viewpagerindicator/CirclePageIndicator.java src/com/viewpagerindicator/PageIndicator.java -d "$dir"; }
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
PROPS
