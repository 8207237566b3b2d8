#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# compiles the app's resources with theirs through Debian's aapt into target/resources.ap_ (read by
# Robolectric), generates the libraries' R classes and puts the AARs' classes on the class path.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for aar in aars/*/*.aar test-aars/*/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%/*}/unpacked
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in
    test-aars/*) classes=test-classes ;;
    *) classes=classes
       # aapt v1 takes no <id name="..."/> shorthand
       find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)") ;;
  esac
  [ -f "$dir/classes.jar" ] && mkdir -p "$classes" && unzip -qo "$dir/classes.jar" -d "$classes"
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the app's own R.java is committed with its ids; public.xml keeps the compiled ones equal
rm -rf generated-sources/r/prirerio
