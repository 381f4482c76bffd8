#!/usr/bin/env bash
# Does the Android part of the Maven build, which Maven cannot do itself:
# - unpacks the AARs that maven-dependency-plugin copied to target/aars and puts their classes
#   into target/classes, where kotlinc, javac and surefire find them;
# - links the app's resources with the AARs' resources with Debian's aapt against the framework
#   resources given as $1, generating the R classes of the AARs (the app's R is src/main/java's
#   R.java, whose ids res/values/public.xml pins);
# - packs the app's assets, including the stand-in player build in stubs/assets, into the
#   resource package, and tells Robolectric where the manifest and resource package are.
set -euo pipefail
framework=$1
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
work=$target/android
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work/aar" "$work/assets" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

resources=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$work/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  rm -rf "$dir/jni"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read aapt2's <id name=...> form.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
    resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# androidx.core uses android:lStar (API 31), which the API 29 framework resources lack: a tiny
# resource package named "android" declares it with its public id.
mkdir -p "$work/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$work/lstar/AndroidManifest.xml"
cat > "$work/lstar/res/values/values.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$work/lstar/AndroidManifest.xml" -S "$work/lstar/res" -F "$work/lstar.apk"

for assets in "$root/src/main/assets" "$root/stubs/assets"; do
  if [ -d "$assets" ]; then cp -r "$assets/." "$work/assets/"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
# aapt warns at length about the added lStar entry; its log is shown only when it fails.
if ! aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resources[@]}" \
  -A "$work/assets" -I "$framework" -I "$work/lstar.apk" \
  -F "$work/resources.ap_" -m -J "$gen" --extra-packages "$extra" 2> "$work/aapt.log"; then
  grep -v 'ResourceType W' "$work/aapt.log" >&2
  exit 1
fi
rm -f "$gen/com/alvanex/app/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=com.alvanex.app
PROPS
