#!/bin/sh
# Builds the native-lib stand-in: OUTDIR/libnative-lib.so (gcc, JNI headers of the running JDK).
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$OUT"
# keys.h from keys.properties
sed -n 's/^\(password\.key\|password\.key2\|api\.key\)=\(.*\)$/\1 \2/p' "$HERE/keys.properties" |
  while read -r k v; do
    printf '#define %s "%s"\n' "$(echo "$k" | tr 'a-z.' 'A-Z_')" "$v"
  done > "$OUT/keys.h"
gcc -shared -fPIC -O2 -I"$OUT" -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$OUT/libnative-lib.so" "$HERE/native-lib.c"
