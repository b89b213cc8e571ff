#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in server of stubs/ and opens the phone
# in MicroEmulator's window, with the server as the phone's HTTP proxy.
# The phone's state (RMS, files) lives in .emulator/home; its file root is
# .emulator/home/.microemulator/filesystem/c/. The stand-in keeps uploads in
# .emulator/stand-in-data. PORT sets the server's port (18080).
set -eu
cd "$(dirname "$0")"
PORT="${PORT:-18080}"
HOME_DIR="$PWD/.emulator/home"
mkdir -p "$HOME_DIR/.microemulator/filesystem/c" .emulator/stand-in-data

mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

java -cp "$CP" standin.StandInServer "$PORT" .emulator/stand-in-data &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT

java -Duser.home="$HOME_DIR" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
    org.microemu.app.Main --usesystemclassloader --impl org.microemu.cldc.file.FileSystem facebook.FBUploader
