#!/bin/sh
# Rebuilds the theme packs skin1.zip .. skin5.zip that ThemeServer serves: theme 0's art
# (src/main/assets/skin0) tinted with one colour per theme (green, blue, purple, red, brown), the
# Glow states and the green, red and yellow dial keys left as they are so a pressed key stands out;
# entries skin<N>/<name>.png. Only theme 1 keeps the Select, Settings and UP/DN keys painted on its
# panel: themes 2-5 draw their own (MainScreen.init), so their panel is painted over there.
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
            *Glow.png|*/greenButton.png|*/redButton.png|*/yellowButton.png) tint="" ;;
            *) tint="-fill $colour -tint 90" ;;
        esac
        if [ "$n" -gt 1 ] && [ "${f##*/}" = panel.png ]; then
            # the painted keys' place takes the panel's colour, the display frame's line mended
            /usr/bin/convert "$f" -fill '#37474f' -draw 'rectangle 40,206 320,292' \
                -fill '#90a4ae' -draw 'rectangle 107,202 254,205' "$tmp/panel.png"
            f="$tmp/panel.png"
        fi
        /usr/bin/convert "$f" $tint -strip "$tmp/skin$n/${f##*/}"
    done
    rm -f "skin$n.zip"
    (cd "$tmp" && zip -qrX "$out/skin$n.zip" "skin$n")
    n=$((n + 1))
done
rm -rf "$tmp"
