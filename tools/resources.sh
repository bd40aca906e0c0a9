#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the AARs that Maven copied into target/aars (the app's)
# and target/test-aars (Robolectric's), puts their classes on the class path, has aapt make R.java
# for the app and each library with resources, and the resource package that Robolectric loads,
# and builds the native library stand-in from stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."

unpack() { # unpack AAR_FOLDER CLASSES_FOLDER
    for aar in "$1"/*.aar; do
        local dir="$1/$(basename "$aar" .aar)"
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    done
}

mkdir -p target/classes target/test-aars/classes target/generated-sources/r target/native
unpack target/aars target/classes
unpack target/test-aars target/test-aars/classes

res=(-S src/main/res)
packages=()
for dir in target/aars/*/; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

gcc -shared -fPIC -o target/native/libimage_processing.so stubs/image_processing.c
