#!/usr/bin/env bash
# Runs its arguments as a command beside the controller stand-in (stubs/ControllerStandIn.java),
# which jSerialComm lists as a serial port with the description "Modellbahnsteuerung".
# Needs root: in a private mount namespace, a tmpfs over /sys/class/tty holds the one entry
# through which jSerialComm finds the stand-in's pseudo-terminal.
set -u
if [ -z "${FPSM_MOUNT_NS:-}" ]; then
    exec env FPSM_MOUNT_NS=1 unshare -m --propagation private "$0" "$@"
fi
stubs=$(cd "$(dirname "$0")" && pwd)
run=$(mktemp -d)
socat PTY,raw,echo=0,link="$run/tty" EXEC:"java $stubs/ControllerStandIn.java" &
stand_in=$!
for i in $(seq 50); do [ -e "$run/tty" ] && break; sleep 0.1; done
pty=$(readlink -f "$run/tty")
mount -t tmpfs tmpfs /sys/class/tty || exit 1
entry=/sys/class/tty/ttyMBS0
mkdir -p "$entry/device/driver"
echo "DEVNAME=${pty#/dev/}" > "$entry/uevent"
echo "0:0" > "$entry/dev"
echo "Modellbahnsteuerung" > "$entry/device/interface"
"$@"
rc=$?
kill "$stand_in" 2>/dev/null
wait "$stand_in" 2>/dev/null
rm -rf "$run"
exit $rc
