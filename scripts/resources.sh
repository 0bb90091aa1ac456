#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and target/classes/resources.ap_ from src/main/res and the
# resources of every AAR on the class path (found beside the jar that scripts/install-aars.sh installed).
set -eu
cd "$(dirname "$0")/.."
target=${1:-target}
pkg=com.zoho.livechat.android
extra="res:app.resources:app.resources2"
libs="$target/aar-res"
rm -rf "$libs" "$target/generated-sources/r" && mkdir -p "$libs" "$target/generated-sources/r" "$target/classes"
# The tests' manifest: the host app's id filled in where the manifest names ${applicationId} (the test app's id is the package).
manifest="$target/AndroidManifest.xml"
sed "s/\${applicationId}/$pkg/g" src/main/AndroidManifest.xml >"$manifest"
args=()
for jar in $(tr ':' '\n' <"$target/classpath.txt"); do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  name=$(basename "${jar%.jar}")
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$libs/$name" 2>/dev/null || true
  [ -d "$libs/$name/res" ] || continue
  p=$(grep -oE 'package="[^"]+"' "$libs/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && extra="$extra:$p"
  find "$libs/$name/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"( */)?>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
    -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
  find "$libs/$name/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  args+=(-S "$libs/$name/res")
done
aapt package -f -m --auto-add-overlay --custom-package "$pkg" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M "$manifest" -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/classes/resources.ap_"
