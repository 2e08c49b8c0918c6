#!/bin/sh
# Starts both stand-in servers (applet platform on 18080, app API on 18081) on 127.0.0.1; Ctrl-C stops both.
cd "$(dirname "$0")" || exit 1
python3 platform_server.py & platform=$!
python3 app_api_server.py & app=$!
trap 'kill $platform $app 2>/dev/null' INT TERM EXIT
wait
