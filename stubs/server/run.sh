#!/usr/bin/env bash
# Starts the stand-in for the app's server (StubServer.java): bash stubs/server/run.sh [port] [operator data file]
set -euo pipefail
cd "$(dirname "$0")/../.."
classes=$(mktemp -d)
javac -nowarn -d "$classes" stubs/server/*.java
exec java -cp "$classes" StubServer "${1:-8089}" "${2:-stubs/server/operator.json}"
