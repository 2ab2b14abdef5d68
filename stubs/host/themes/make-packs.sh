#!/bin/sh
# Rebuilds the theme packs skin1.zip .. skin5.zip that ThemeServer serves: theme 0's art
# (src/main/assets/skin0) tinted with one colour per theme (green, blue, purple, red, brown), the
# Glow states left as they are so a pressed key stands out; entries skin<N>/<name>.png.
# Run again whenever the art of theme 0 changes.
set -e
cd "$(dirname "$0")"
out=$(pwd)
src=$(cd ../../../src/main/assets/skin0 && pwd)
tmp=$(mktemp -d)
n=1
for colour in '#2e7d32' '#1565c0' '#8e24aa' '#c62828' '#6d4c41'; do
    mkdir "$tmp/skin$n"
    for f in "$src"/*.png; do
        case "$f" in
            *Glow.png) tint="" ;;
            *) tint="-fill $colour -tint 90" ;;
        esac
        /usr/bin/convert "$f" $tint -strip "$tmp/skin$n/$(basename "$f")"
    done
    rm -f "skin$n.zip"
    (cd "$tmp" && zip -qrX "$out/skin$n.zip" "skin$n")
    n=$((n + 1))
done
rm -rf "$tmp"
