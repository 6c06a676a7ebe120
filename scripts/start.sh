#!/usr/bin/env bash
# Starts the program: the local backend and, under Robolectric, the app from LauncherActivity; prints each screen.
# Extra arguments go to Maven, e.g. -Dsiyu.location="31.23,121.47,上海市,上海市".
cd "$(dirname "$0")/.." && exec mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@"
