#!/bin/sh
# Stand-in for the outside collusion module's executable (not in the repository): the setting CSCollusionPath points here;
# ManagerCollusion runs it with the path of configCollusion.txt. It runs collusion.CollusionModule from the classes
# folder that holds this script's folder.
classes="$(cd "$(dirname "$0")/.." && pwd)"
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dfile.encoding=UTF-8 -cp "$classes" collusion.CollusionModule "$1"
