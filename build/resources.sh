#!/bin/bash
# generate-sources: AAR を展開してクラスを target/classes に置き、Debian の aapt で R と resources.ap_ を作る。
set -e
OUT=$1
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
    if [ "$(id -u)" != 0 ]; then echo "aapt, android-framework-res and unzip are needed" >&2; exit 1; fi
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $OUT/aar $OUT/generated-sources/r
mkdir -p $OUT/aar $OUT/classes $OUT/test-classes $OUT/generated-sources/r
RES=(-S src/main/res)
PKGS=()
unpack() {
    local d=$OUT/aar/$(basename "$1" .aar)
    unzip -q -o "$1" -d $d
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $2
    if [ $2 = $OUT/classes ] && [ -d $d/res ]; then
        # aapt 10 は aapt2 の <id name="x"/> を読めない
        grep -rl '<id name=' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        RES+=(-S $d/res)
        [ -s $d/R.txt ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
    fi
    return 0
}
APP_AARS=$(tr ':' ' ' < $OUT/aars.txt)
for aar in $APP_AARS; do unpack $aar $OUT/classes; done
for aar in $(tr ':' ' ' < $OUT/test-aars.txt); do
    case " $APP_AARS " in *" $aar "*) ;; *) unpack $aar $OUT/test-classes;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${RES[@]}" \
    -J $OUT/generated-sources/r --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $OUT/resources.ap_
