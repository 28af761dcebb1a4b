#!/usr/bin/env bash
# Builds and starts the stand-in server of stubs/server/Server.java. Run from the repository root.
#   bash stubs/server/run.sh prepare   TLS key and truststore (once), then compile into target/stubs/classes
#   bash stubs/server/run.sh start     run the server on 127.0.0.1:443 (prints "server ready")
#   bash stubs/server/run.sh wait      wait (up to 60 s) until the server accepts connections
# The jars (org.json, icu4j) are expected in target/stubs/lib/.
set -e
S=target/stubs
HOSTS="medsearch.example medlist.example clinic-portal.example blog.clinic-portal.example clinic-app.example
health-portal.example medsite.example doctor-yab.ir clinic-directory.example localhost"
case "$1" in
  prepare)
    mkdir -p "$S/classes"
    if [ ! -f "$S/server.p12" ]; then
      rm -f "$S/truststore.p12" "$S/server.crt"
      SAN="$(printf 'dns:%s,' $HOSTS)ip:127.0.0.1"
      keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
        -ext "SAN=$SAN" -storetype PKCS12 -keystore "$S/server.p12" -storepass changeit -keypass changeit
    fi
    if [ ! -f "$S/truststore.p12" ]; then
      keytool -exportcert -rfc -alias server -keystore "$S/server.p12" -storepass changeit -file "$S/server.crt"
      keytool -importcert -noprompt -alias server -file "$S/server.crt" -storetype PKCS12 \
        -keystore "$S/truststore.p12" -storepass changeit
    fi
    javac -encoding UTF-8 -nowarn -d "$S/classes" -cp "$S/lib/*" stubs/server/*.java
    ;;
  start)
    exec java -cp "$S/classes:$S/lib/*" Server
    ;;
  wait)
    for _ in $(seq 300); do
      (exec 3<>"/dev/tcp/$(awk '{print $1; exit}' stubs/hosts)/443") 2>/dev/null && exit 0
      sleep 0.2
    done
    echo "server did not start" >&2
    exit 1
    ;;
  *)
    echo "usage: bash stubs/server/run.sh prepare|start|wait" >&2
    exit 2
    ;;
esac
