#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, compiles the
# resources with Debian's aapt into R.java and a resource apk, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
for aar in aars/*.aar test-aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$([ "${aar%%/*}" = aars ] && echo classes || echo test-classes)" -x 'META-INF/*'
    [ "${aar%%/*}" = aars ] || continue
    # aapt 10 knows neither android:lStar (API 31) nor <id> tags in values files.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    [ -n "$(find "$dir/res" -type f 2>/dev/null)" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.recyclerview.R already stands in src/main/java.
    [ -s "$dir/R.txt" ] && [ "$package" != androidx.recyclerview ] && packages+=("$package")
done
mkdir -p generated-sources/r assets test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S ../src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_merged_assets=$PWD/assets
android_custom_package=com.quanotra
EOF
