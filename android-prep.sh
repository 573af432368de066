#!/usr/bin/env bash
# Makes the AARs that maven-dependency-plugin copied into $T/aar usable by javac, surefire and Robolectric.
set -euo pipefail
shopt -s nullglob
T=$1                                   # ${project.build.directory} (absolute); cwd is ${project.basedir}
ex=$T/aar-exploded gen=$T/generated-sources/r
rm -rf "$ex" "$gen"
mkdir -p "$ex" "$gen" "$T/test-classes/com/android/tools"

res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$ex/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do   # AAR code -> target/classes (on javac's and surefire's class path)
    unzip -qo "$jar" -d "$T/classes"
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
done

# One aapt run: resources.ap_ (compiled manifest + resources.arsc + res/) and R.java for the app and every library package
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$T/resources.ap_"

# Robolectric's build-system API (binary resources are read from the .ap_)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
