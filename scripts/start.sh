#!/bin/bash
# The start command: builds, starts the stand-in shop server (stubs/shopserver) on this machine, then starts
# the app under Robolectric from its launcher entry (LauncherHost) pointed at that server.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${1:-8765}"
mvn -B -q test-compile
CP="target/classes:$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout -Dmdep.includeScope=runtime)"
java -cp "$CP" shopserver.ShopServer "$PORT" & SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=LauncherHost -Dsurefire.failIfNoSpecifiedTests=false \
    -DtrimStackTrace=false -Dtoffaha.server.url="http://127.0.0.1:$PORT/" -Dsurefire.useFile=false
