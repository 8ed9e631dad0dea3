#!/usr/bin/env bash
# The setting that points the app at the servers' stand-in (stubs/servers): a self-signed certificate
# for the three server names, a trust store holding it, and a hosts file mapping the names to this
# machine. The surefire argLine in pom.xml hands all three to the JVM.
set -euo pipefail
D=target/tls; rm -rf "$D"; mkdir -p "$D"
keytool -genkeypair -alias servers -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
  -ext SAN=dns:api.service.example,dns:reporting.service.example,dns:api.refiner.io \
  -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias servers -keystore "$D/server.p12" -storepass changeit -file "$D/servers.crt" 2>/dev/null
keytool -importcert -noprompt -alias servers -file "$D/servers.crt" -keystore "$D/trust.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
printf '127.0.0.1 api.service.example reporting.service.example api.refiner.io localhost\n' > "$D/hosts"
