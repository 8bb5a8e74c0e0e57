#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that target/aars holds (their classes
# go to target/classes, their res/ to aapt), packs the app's resources and assets with Debian's aapt
# into target/resources.ap_ for Robolectric, and writes R for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
APP=com.norvara.quotesandstatus.bestquotesandstatus
rm -rf $T/aar $GEN && mkdir -p $T/aar $T/classes $GEN

for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ $name == ucrop-* ]]; then      # built on the old support library
    java -cp "$T/jetifier/*" build/Jetify.java "$aar" $T/$name-jetified.aar
    aar=$T/$name-jetified.aar
  fi
  unzip -qo "$aar" -d $T/aar/$name
  for jar in $T/aar/$name/classes.jar $T/aar/$name/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' '*/R.class' '*/R$*.class'
  done
done

# aapt v1 rejects some syntax of newer AARs: rewrite the extracted copies.
for res in $T/aar/*/res; do
  find $res -path '*/values*/*.xml' -exec perl -pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
     s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g;
     s#(<attr\s+name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
  find $res -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
done

args=()
for res in $T/aar/*/res; do args+=(-S "$res"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${args[@]}" -A src/main/assets -J $GEN -F $T/resources.ap_

# Libraries read their own R: a thin R per package whose nested classes extend the app's.
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
types=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' $R)
packages=$( (echo shared.core.messaging
  for m in $T/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done) | sort -u)
for p in $packages; do
  [ "$p" = $APP ] && continue
  mkdir -p $GEN/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static class $t extends $APP.R.$t {}"; done
    echo "}"; } > $GEN/${p//.//}/R.java
done
