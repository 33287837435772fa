#!/bin/bash
# Copies src/main/java to <target>/app-src, leaving out the files that build-left-out.txt names (one path
# relative to src/main/java per line, shell globs allowed; the README says why each stays out).
set -euo pipefail
T="$1"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$T/app-src"; mkdir -p "$T/app-src"
cp -r "$BASE/src/main/java/." "$T/app-src/"
cd "$T/app-src"
grep -v '^\s*\(#\|$\)' "$BASE/build-left-out.txt" | while read -r p; do rm -rf $p; done
echo "app-src: $(find . -name '*.kt' -o -name '*.java' | wc -l) source files"
