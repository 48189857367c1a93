#!/bin/sh
# Maven's generate-sources step, $1 the compile class path: fills each AAR's classes.jar placeholder
# (target/unpacked-libs/...) from the AAR copied to target/aars, links app + AAR resources with aapt against
# Debian's framework-res.apk (R.java, target/resources.ap_; each AAR package's R extends the app's), and writes
# the test_config.properties that Robolectric reads.
set -eu
cd "$(dirname "$0")"
T=$PWD/target; R=$T/generated-sources/r
rm -rf "$R"; mkdir -p "$R" "$T/test-classes/com/android/tools"
res="" pkgs=""
for ph in $(echo "$1" | tr : '\n' | grep '/unpacked-libs/.*/classes\.jar$'); do
  n=$(basename "$(dirname "$ph")"); n=${n#*_}; d=$T/aars/${n%_*}-${n##*_}
  rm -rf "$d"; unzip -qo "$d.aar" -d "$d"
  mkdir -p "$(dirname "$ph")"; cp "$d/classes.jar" "$ph"
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    # aapt2-era AAR XML -> what aapt (v1) accepts: the <id name=".."/> shorthand, format= on android: attrs
    # in a declare-styleable ("already defined"), forward references @id/x before @+id/x
    find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
      s/(<attr) format="[^"]*"( name="android:)/\1\2/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g;
      s/"@id\//"@+id\//g' {} +
  fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
assets=""; if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res $assets -J "$R" -F "$T/resources.ap_"
# aapt --extra-packages would write a full copy of R.java (2.4 MB here) per AAR package; subclasses are enough
appR=$R/$(echo "$app" | tr . /)/R.java
sed -i 's/public static final class /public static class /' "$appR"
for p in $pkgs; do
  mkdir -p "$R/$(echo "$p" | tr . /)"
  { echo "package $p;"; echo "public final class R {"
    sed -n "s/^    public static class \([a-z]*\) {/  public static final class \1 extends $app.R.\1 {}/p" "$appR"
    echo "}"; } > "$R/$(echo "$p" | tr . /)/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
