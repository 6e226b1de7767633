#!/bin/bash
# Starts the app as its users do: the stand-in transit server on this machine, then the launcher
# MainActivity_Root under Robolectric (the host) with the example hosts pointed at the server. It
# prints the texts on the screen, writes target/start.png and stops the server.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" transitserver.TransitServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 2
mvn -q -o surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT"
