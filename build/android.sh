#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes on the class path (main: target/classes, test-only: target/test-aar-classes)
# and makes R and the resource APK (target/app.ap_) from src/main/res and the AARs' res with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aars/unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
  fi
  case "$(basename "$aar")" in
    androidx.test*) dest=$T/test-aar-classes ;;
    *) dest=$T/classes ;;
  esac
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$dest"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/app.ap_
