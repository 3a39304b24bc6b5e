#!/usr/bin/env bash
# Puts each AAR's classes on the class paths and makes R with Debian's aapt.
# $1 = Maven's build directory, $2 = the project's root.
set -e
target=$1; root=$2
unpack() { # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar/$name"
    [ -d "$dir" ] || { mkdir -p "$dir"; (cd "$dir" && jar xf "$aar"); }
    [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$dir/classes.jar")
  done
}
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
res=(); packages=()
for dir in "$target"/aar/*/; do
  name=$(basename "$dir")
  [ -f "$target/aars/$name.aar" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.ap_"
