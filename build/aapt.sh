#!/usr/bin/env bash
# Makes R.java and resources.ap_ in one aapt run (Debian's aapt), from the app's res, assets and
# manifest and from the res of each support AAR; unpacks each AAR's classes.jar onto the class path
# (androidx.test AARs, which only tests use, onto the test class path).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
args=(); pkgs=()
while IFS= read -r aar; do
  name=$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$(dirname "$aar")")
  group=$(dirname "$(dirname "$(dirname "$aar")")")
  dest=$target/classes; [[ $group == */androidx/test* ]] && dest=$target/test-classes
  out=$target/aar-res/$name
  if [[ ! -d $out ]]; then
    mkdir -p "$out"
    (cd "$out" && unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
    if [[ -f $out/classes.jar ]]; then (cd "$dest" && unzip -qo "$out/classes.jar"); fi
  fi
  if [[ -d $out/res ]] && [[ -n $(ls -A "$out/res") ]]; then
    args+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aar" -name '*.aar' | sort)
extra=(); [[ ${#pkgs[@]} -gt 0 ]] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${args[@]}" "${extra[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
