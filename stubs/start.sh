#!/usr/bin/env bash
# Starts the app in Robolectric through the phone stand-in stubs/device/Phone.java, against the
# replacement server of stubs/server. Commands are read from standard input, one a line.
#   bash stubs/start.sh                          the launcher (SelectSearch)
#   bash stubs/start.sh MainActivity             the other launcher icon
#   bash stubs/start.sh 'https://clinic-app.example/Moshavereh/CallBack?tkn=abc&status=OK'
#   bash stubs/start.sh BookMarkedActivity       an activity, with extras: Name key=value ...
set -e
cd "$(dirname "$0")/.."

# Build what is missing: aapt, app, tests and the device (test-compile), the server's classes.
quiet() { local o; o=$("$@" </dev/null 2>&1) || { printf '%s\n' "$o" >&2; return 1; }; }   # output only on failure
if [ ! -f target/test-classes/Phone.class ] || [ -n "$(find src stubs pom.xml -newer target/test-classes/Phone.class -type f -print -quit)" ]; then
  echo "building (mvn test-compile) ..." >&2
  quiet mvn -q -B -DskipTests test-compile
fi
if [ ! -d target/stubs/lib ]; then
  quiet mvn -q -B initialize
fi
if [ ! -f target/stubs/classes/Server.class ] || [ stubs/server/Server.java -nt target/stubs/classes/Server.class ] || [ ! -f target/stubs/truststore.p12 ]; then
  quiet bash stubs/server/run.sh prepare
fi
if [ ! -f target/test.cp ] || [ pom.xml -nt target/test.cp ]; then
  quiet mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
fi

# The replacement server, stopped when this script ends (also on Ctrl-C).
mkdir -p target/stubs
bash stubs/server/run.sh start >target/stubs/server.log 2>&1 </dev/null &
server=$!
trap 'kill "$server" 2>/dev/null; wait "$server" 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
bash stubs/server/run.sh wait || true
for _ in $(seq 150); do   # ours, not another session's server on the same address
  grep -q 'server ready' target/stubs/server.log 2>/dev/null || ! kill -0 "$server" 2>/dev/null && break
  sleep 0.2
done
if ! grep -q 'server ready' target/stubs/server.log || ! kill -0 "$server" 2>/dev/null; then
  echo "the replacement server did not start (is $(awk '{print $1; exit}' stubs/hosts):443 taken?):" >&2
  cat target/stubs/server.log >&2
  exit 1
fi

# The app in Robolectric with the phone stand-in; what the app and Robolectric log goes to logcat.txt.
java -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
  -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dentry="$*" \
  Phone 2>target/stubs/logcat.txt
