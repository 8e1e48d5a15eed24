#!/usr/bin/env bash
# Starts the app on this machine: the stand-in backend runs as a process on 127.0.0.1, and
# Robolectric hosts the app (AppStart), pointed at it by the scenemanage.server setting.
# Screens reached are printed and saved as PNGs in target/screenshots/.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8686}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
java -cp "target/test-classes:$(cat target/test.classpath)" stubs.backend.Backend "$PORT" &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null || true' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dscenemanage.server="http://127.0.0.1:$PORT/"
