#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run from pom.xml:
#   resources  unpack the aars, make R with aapt and the resource package Robolectric loads
#   native     build the camera SDK's stand-in library (stubs/native) into target/native
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, folder for its classes, folder for the rest
    mkdir -p "$3"
    (cd "$3" && jar xf "$OLDPWD/$1")
    (cd "$2" && jar xf "$3/classes.jar" && for lib in "$3"/libs/*.jar; do [ -e "$lib" ] && jar xf "$lib"; done; rm -rf META-INF)
}

resources() {
    mkdir -p $target/classes $target/test-classes $target/generated-sources/r
    local res=() packages=()
    for aar in $target/aar/main/*.aar; do
        local dir=$target/aar/unpacked/$(basename "$aar" .aar)
        unpack "$aar" $target/classes "$PWD/$dir"
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
    for aar in $target/aar/test/*.aar; do # Robolectric's own aars: for the tests only
        [ -e "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" $target/test-classes "$PWD/$target/aar/unpacked-test/$(basename "$aar" .aar)"
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $target/generated-sources/r -F $target/resources.ap_
    mkdir -p $target/test-classes/com/android/tools
    cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.telvatix.hs
EOF
}

native() {
    local jdk
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    mkdir -p $target/native
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        -o $target/native/liblogicWiFiLib.so stubs/native/logicWiFiLib.c
}

"$1"
