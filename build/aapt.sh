#!/bin/bash
# Unpacks each AAR, puts its classes on the class path (the output folder), and makes R for the
# app and every library package, with the resource file Robolectric loads.
# Usage: aapt.sh AARS_DIR CLASSES_DIR R_DIR OUT_AP
set -e
aars=$(realpath "$1"); classes=$2; rdir=$3; out=$4
args=(); pkgs=(com.draralio.sdk.ui com.draralio.sdk.player com.lt.plugin com.lt.plugin.scan com.lt.plugin.draralio)
mkdir -p "$classes" "$rdir"
classes=$(realpath "$classes")
for f in "$aars"/*.aar; do
    d=${f%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$classes" && jar xf "$j")
        done
        rm -rf "$classes/META-INF"
    fi
    # androidx resources clash with the support library's; only EasyPermissions' own are taken
    case "$d" in */androidx.*) continue;; esac
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    args+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -J "$rdir" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out"
