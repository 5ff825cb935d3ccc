#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and has Debian's aapt make the R classes and the
# resource package (target/resources.ap_) that Robolectric reads. Called by Maven: TARGET R_DIR.
set -euo pipefail
target=$1; rdir=$2
base=$(cd "$(dirname "$0")" && pwd)
res=()
for kind in main test; do
    out=$target/classes; [ $kind = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aars/x/$(basename "$aar" .aar); mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar has no META-INF to leave out
            [ -e "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? = 11 ]; }
        done
        [ $kind = main ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done
# What aapt v1 rejects in the libraries' resources: <id name=".."/>, format= on android: attributes
# in a styleable, and @id/ references to ids that a later layout declares.
for dir in "$target"/aars/x/*/res; do
    find "$dir" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g' {} +
    ids=$({ grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$dir" || true; } | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|')
    if [ -n "$ids" ]; then
        mkdir -p "$dir/values"
        printf '<resources>\n%s\n</resources>\n' "$ids" > "$dir/values/aapt-ids.xml"
    fi
done
packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment
packages=$packages:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate
packages=$packages:androidx.transition:androidx.viewpager2:cn.pedant.SweetAlert:com.bumptech.glide:com.facebook.shimmer
packages=$packages:com.google.android.gms.common:com.google.android.material:com.pnikosis.materialishprogress
packages=$packages:androidx.browser:androidx.media:androidx.startup:androidx.work:com.google.android.gms.base
packages=$packages:com.onesignal:com.dalvatix
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
    --extra-packages "$packages" -F "$target/resources.ap_"
