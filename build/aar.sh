#!/usr/bin/env bash
# Puts the AAR dependencies' classes on Maven's class path and builds R and the resource package
# with Debian's aapt. Called by pom.xml: aar.sh main|test BUILD_DIR
set -euo pipefail
kind=$1
build=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$build/aars
mkdir -p "$work"

unpack() { # AAR file, classes dir
    local aar=$1 dest=$2 dir
    dir=$work/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 does not know aapt2's short forms of some values
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' || true
    fi
    mkdir -p "$dest"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || true; }
    done
    return 0
}

if [ "$kind" = test ]; then
    tr ':' '\n' < "$build/aars-test.txt" | grep -vxF -f <(tr ':' '\n' < "$build/aars-main.txt") | while read -r aar; do
        [ -n "$aar" ] && unpack "$aar" "$build/test-classes"
    done
    exit 0
fi

res_args=()
packages=()
stamp=$build/aars-main.done
while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    [ -f "$stamp" ] && cmp -s "$stamp" "$build/aars-main.txt" || unpack "$aar" "$build/classes"
    dir=$work/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < <(tr ':' '\n' < "$build/aars-main.txt")
cp "$build/aars-main.txt" "$stamp"

# androidx.core uses android:lStar (API 31), unknown to Debian's API 29 framework-res: a tiny
# "android" package declares it with its real id.
lstar=$work/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
    mkdir -p "$lstar/res/values"
    cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
    cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
    aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk" 2>/dev/null
fi

gen=$build/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}" | tr ':' '\n' | grep -vx 'androidx.cardview' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -I "$lstar/lstar.apk" \
    -J "$gen" --extra-packages "$extra" -F "$build/resources.ap_" 2>&1 \
    | grep -v -e 'entry count inconsistent' -e 'ResourceType W' -e '^$' || true
[ -f "$gen/com/talterio/thlogger/R.java" ] || { echo "aapt failed" >&2; exit 1; }
