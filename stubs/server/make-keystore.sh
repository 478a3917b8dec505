#!/usr/bin/env bash
# Run by Maven: makes the stand-in pages' certificate (stub-tls.p12, for www.google.com and
# play.google.com) and a trust store holding it (stub-trust.p12), which the test JVM trusts.
set -euo pipefail
out=$1
[ -f "$out/stub-trust.p12" ] && exit 0
mkdir -p "$out"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.google.com \
    -ext SAN=dns:www.google.com,dns:play.google.com -storetype PKCS12 -keystore "$out/stub-tls.p12" \
    -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$out/stub-tls.p12" -storepass changeit -rfc -file "$out/stub-tls.crt"
keytool -importcert -noprompt -alias stub -file "$out/stub-tls.crt" -storetype PKCS12 \
    -keystore "$out/stub-trust.p12" -storepass changeit
