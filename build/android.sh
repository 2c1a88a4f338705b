#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpack the AARs that maven-dependency-plugin copied into target/aar
# (classes into target/classes, androidx.test:monitor into target/test-classes), run Debian's aapt over the
# app's and the libraries' resources into R and the resource file Robolectric reads.
set -euo pipefail
T=$1
X=$T/aar-x
GEN=$T/generated-sources/aapt
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"
res_args=() packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # framework-res.apk is API 29: resources for newer levels go, and android:lStar (API 31) goes, but for
      # androidx.core's styleable entry, which its code reads: that becomes an app attribute of the same R name
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -exec sed -i -E -e 's# android:lStar="[^"]*"##g' -e 's#"@id/#"@+id/#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<item name="android:lStar"/d' -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
      # aapt predates <macro>: put each macro's value where it is named, and drop the definitions
      if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
        perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' "$d/res/values/values.xml" > "$d/macros.tsv"
        grep -rl '@macro/' "$d/res" | xargs perl -i -pe 'BEGIN { open my $f, "<", shift @ARGV; while (<$f>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
          1 while s/\@macro\/(\w+)/$m{$1}/g; $_ = "" if /<macro name=/' "$d/macros.tsv"
      fi
    fi
    touch "$d/.done"
  fi
  out=$T/classes
  case $name in monitor-*) out=$T/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/mydocpro.ap_"
