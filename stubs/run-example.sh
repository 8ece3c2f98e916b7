#!/usr/bin/env bash
# Starts the stand-in ad server on a free loopback port, runs the example app against it under
# Robolectric, prints both outputs, and stops the server.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
log=target/adserver.log
java stubs/AdServer.java 0 example-secret > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q "listening on" "$log" && break; sleep 0.2; done
base=$(grep -o 'http://[0-9.:]*' "$log" | head -n 1)
echo "== example app (host: Robolectric), against $base =="
mvn -q -B test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false -Dwudi.test.base_url="$base/api/" 2>&1 \
    | grep -v -e 'Robolectric\] WARN' -e 'mockwebserver'
status=${PIPESTATUS[0]}
echo "== stand-in ad server =="
cat "$log"
exit "$status"
