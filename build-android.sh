#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder, after
# dependency:copy-dependencies has copied every AAR (transitive too) into target/aars/.
# Makes R with Debian's aapt and the native-lib JNI library for this machine.
set -euo pipefail
T=target
mkdir -p $T/generated-sources/r $T/classes
S=(); P=()
for a in $T/aars/*.aar; do
  [ -e "$a" ] || continue
  d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  # AAR classes -> target/classes, so they are on the compile and the test class path
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1: <attr format=".." name="android:x"/> inside declare-styleable is "already defined"
    sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d"/res/values*/*.xml 2>/dev/null || true
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# native-lib for the JVM that runs the app (java.library.path=target/native)
mkdir -p $T/native
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" src/main/cpp/native-lib.c -o $T/native/libnative-lib.so
# TLS for the stub ad server (stubs/server.py): a certificate for its host name, and a trust store
# holding it for the JVM that runs the app (javax.net.ssl.trustStore)
mkdir -p $T/stub-tls
if [ ! -f $T/stub-tls/trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=ads-server.example \
    -addext subjectAltName=DNS:ads-server.example -keyout $T/stub-tls/key.pem -out $T/stub-tls/cert.pem 2>/dev/null
  keytool -importcert -noprompt -alias stub -file $T/stub-tls/cert.pem -keystore $T/stub-tls/trust.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
# aapt v1 wants ids that the AARs only reference as @id/x declared
mkdir -p $T/gen-res/values
{ echo '<resources>'; cat $T/aar/*/res/layout*/*.xml 2>/dev/null | grep -oE '"@id/[A-Za-z0-9_]+' | sort -u | sed -E 's|"@id/(.*)|<item type="id" name="\1"/>|'; echo '</resources>'; } > $T/gen-res/values/ids.xml
S+=(-S $T/gen-res)
EXTRA=()
[ ${#P[@]} -gt 0 ] && EXTRA=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")")
exec aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" "${EXTRA[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
