#!/usr/bin/env bash
# Turns the AARs that Maven copied to target/aar-files into something javac, kotlinc,
# aapt and Robolectric can use:
#   - every AAR is unzipped to target/aar/<name>/
#   - its classes.jar (and libs/*.jar) are unzipped into target/classes, which is on
#     the compile and the test class path
#   - aapt compiles src/main/res (+ src/main/assets) plus every AAR's res/ into
#     target/resources.ap_ (the binary resource apk Robolectric loads) and writes R.java
#     for the app package, the app's extra packages and every AAR package that has an R
#     into target/generated-sources/r
# Usage: android-res.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK APP_EXTRA_PACKAGES MIN_SDK TARGET_SDK
set -euo pipefail

basedir=$1
target=$2
framework_res=$3
app_extra_packages=$4   # colon-separated, e.g. com.example.lib:com.example.feature
min_sdk=$5
target_sdk=$6

aar_files="$target/aar-files"
aar_dir="$target/aar"
classes_dir="$target/classes"
r_dir="$target/generated-sources/r"
resource_apk="$target/resources.ap_"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "$framework_res missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$aar_dir" "$r_dir"
mkdir -p "$aar_dir" "$r_dir" "$classes_dir"

res_args=(-S "$basedir/src/main/res")   # first -S wins: the app overrides its libraries
packages=()
shopt -s nullglob
for aar in "$aar_files"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aar_dir/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes_dir"; fi
    done
    # The old support library comes in only for ARouter's classes: its resources and R would clash
    # with androidx's, and nothing uses them
    case "$name" in com.android.support.*|android.arch.*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # Debian's framework-res.apk is API 29: folders for API 30 and up name framework
        # resources it lacks (Robolectric then falls back to the plain folders)
        rm -rf "$dir"/res/*-v3[0-9]
        # AARs are built with aapt2; Debian's aapt (aapt1) rejects two of its forms:
        #  <id name="x"/>                          -> <item type="id" name="x"/>
        #  <attr format="..." name="android:x"/>   -> <attr name="android:x"/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
            -e 's#<id (name="[^"]*")#<item type="id" \1#g' -e 's#</id>#</item>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' \
            -e 's#<dimen (name="[^"]*")>([0-9.]+%)</dimen>#<item type="dimen" format="fraction" \1>\2</item>#g' {} +
        # aapt1 knows no res/navigation folder (Amplify core ships one, for screens the app never opens)
        rm -rf "$dir/res/navigation"
        { grep -rl 'navGraph' "$dir/res" --include='*.xml' || true; } | xargs -r rm -f
        # aapt2 accepts an @id/x that the same layout declares further down; aapt1 wants @+id/x
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    # An R class for every AAR whose code can use one: R.txt not empty. It lists the AAR's
    # own and its dependencies' resources, so some AARs without res/ need an R too.
    if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2 || true)
        # androidx.cardview keeps the R.java that the app ships (its ids are pinned in res/values/public.xml)
        if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg=$dir/R.txt"); fi
    fi
done

assets_args=()
if [ -d "$basedir/src/main/assets" ]; then assets_args=(-A "$basedir/src/main/assets"); fi

# aapt writes a full R for the app package and its modules' packages; each AAR package gets
# only the symbols of its own R.txt (build/library-r.py), which keeps the R sources small
extra_args=()
if [ -n "$app_extra_packages" ]; then extra_args=(--extra-packages "$app_extra_packages"); fi

aapt_cmd=(aapt package -f -m --auto-add-overlay \
    --min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk" \
    -M "$basedir/src/main/AndroidManifest.xml" \
    -I "$framework_res" \
    "${res_args[@]}" \
    ${assets_args[@]+"${assets_args[@]}"} \
    ${extra_args[@]+"${extra_args[@]}"} \
    -J "$r_dir" \
    --output-text-symbols "$target" \
    -F "$resource_apk")
printf '%q ' "${aapt_cmd[@]}" > "$target/aapt-command.txt"   # for the curious
"${aapt_cmd[@]}"
python3 "$basedir/build/library-r.py" "$target/R.txt" "$r_dir" ${packages[@]+"${packages[@]}"}

# the ARouter compiler on javac's processor path, as Jetifier left it in the original build
if [ -f "$target/processor/arouter-compiler-1.5.2.jar" ]; then
    python3 "$basedir/build/jetify-arouter.py" "$target/processor/arouter-compiler-1.5.2.jar"
fi
