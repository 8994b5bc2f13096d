#!/usr/bin/env bash
# Unpacks the library AARs onto the class paths and links the app's resources with theirs:
# R for the app and each library package, and target/resources.ap_ for Robolectric.
set -e
out=target
rm -rf "$out/aar/x" "$out/generated-sources/aapt"
mkdir -p "$out/aar/x" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"
res=()
packages=()
for aar in "$out"/aar/main/*.aar "$out"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/x/$name"
    unzip -qo "$aar" -d "$dir"
    classes="$out/classes"
    if [[ "$aar" == */test/* ]]; then classes="$out/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    if [[ "$aar" == */main/* ]] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$out/generated-sources/aapt" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
