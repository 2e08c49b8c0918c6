#!/bin/sh
# Starts both stand-in servers (applet platform on 18080, app API on 18081) on 127.0.0.1; Ctrl-C stops them.
cd "$(dirname "$0")" || exit 1
python3 platform_server.py &
python3 app_api_server.py &
trap 'kill $(jobs -p) 2>/dev/null' INT TERM EXIT
wait
