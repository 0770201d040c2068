#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: unpacks the AARs that pom.xml copies into
# target/aar, links the app's resources and theirs with Debian's aapt into R classes and a resource
# table, and tells Robolectric where those are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
T=$PWD/target
X=$T/aar/x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X/ids/values" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() packages=()
for f in "$T"/aar/*.aar; do
    d=$X/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    out=$T/classes
    case $f in */monitor-*) out=$T/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

# aapt v1 with the API 29 framework reads neither the newest resource folders nor some newer forms.
find "$X" -type d -path '*/res/*-v[3-9][0-9]*' -prune -exec rm -rf {} +
find "$X" -path '*/res/*' -name '*.xml' -exec sed -i -E -e 's/ android:lStar="[^"]*"//' \
    -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
# aapt v1 rejects forward @id references, so every id that the AARs use is declared up front.
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$X"/*/res | sort -u | sed -E 's#@id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$X/ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$X/ids" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obvarex.saxixbuxari
EOF
