#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt, and puts every AAR's classes on the class path
# (AARs copied to target/aars by maven-dependency-plugin, unpacked here one folder each).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in $T/aar/*/; do
  d=${d%/}
  if [ -f "$d/classes.jar" ]; then
    # androidx.test's classes go on the test class path as a jar (pom.xml, surefire)
    case "$(basename "$d")" in androidx.test.*) ;; *) unzip -qo "$d/classes.jar" -d $T/classes ;; esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != android.support.transition ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=fortune.gallery.newgallery
PROPS
# The recovery-mail stand-in's TLS key for services.example, and a trust store holding its
# certificate (pom.xml hands both to the test JVM as javax.net.ssl.keyStore and trustStore)
if [ ! -f $T/tls/trust.p12 ]; then
  mkdir -p $T/tls && rm -f $T/tls/*
  keytool -genkeypair -alias services -keyalg RSA -keysize 2048 -dname CN=services.example \
    -ext SAN=dns:services.example -validity 3650 -storetype PKCS12 -keystore $T/tls/services.p12 -storepass changeit
  keytool -exportcert -alias services -keystore $T/tls/services.p12 -storepass changeit -file $T/tls/services.cer
  keytool -importcert -noprompt -alias services -file $T/tls/services.cer -storetype PKCS12 \
    -keystore $T/tls/trust.p12 -storepass changeit
fi
