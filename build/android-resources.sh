#!/usr/bin/env bash
# Android part of the Maven build (run at generate-sources): unzips the support library AARs,
# puts their classes on the class paths, links the app's resources with theirs through Debian's
# aapt (R.java for the app and each library package, and the resource package Robolectric loads),
# and makes the stand-in servers' certificate and the trust store the tests use.
set -euo pipefail
cd "$(dirname "$0")/.."
compile_list=$1 test_list=$2
t=target
mkdir -p $t/aar $t/aar-test-classes $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/standin

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
res_dirs=() pkgs=()
n=0
while IFS= read -r aar; do
  n=$((n + 1)); d=$t/aar/$n
  if split "$compile_list" | grep -qxF "$aar"; then out=$t/classes; else out=$t/aar-test-classes; fi
  if [ ! -f $d/.done ]; then
    rm -rf $d; mkdir -p $d
    unzip -qo "$aar" -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d $out || [ $? -eq 11 ]; }
    done
    touch $d/.done
  fi
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    res_dirs+=(-S $d/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
  fi
done < <(split "$test_list")

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.cyvatec.calls
PROPS

# The stand-in servers' self-signed certificate (for localhost) and the trust store of the app's runs.
if [ ! -f $t/standin/trust.jks ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost -keystore $t/standin/server.jks -storepass standin -keypass standin -noprompt
  keytool -exportcert -alias standin -keystore $t/standin/server.jks -storepass standin -file $t/standin/standin.crt
  keytool -importcert -alias standin -file $t/standin/standin.crt -keystore $t/standin/trust.jks \
    -storepass standin -noprompt
fi
