# Jetifies uCrop, unpacks the AARs, compiles res/ with their resources into target/resources.ap_
# and writes R for the app and each library package.
set -e
t=$PWD/target; mkdir -p $t/generated-sources/r $t/classes $t/aar-classes
for a in $t/aar/ucrop-*.aar; do java -cp "$t/jetifier/*" tools/Jetify.java "$a"; done
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/aar-classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ]; then
    grep -rl '<id name' "$d/res" | xargs -r sed -i 's|<id name=|<item type="id" name=|'
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra}
javac -nowarn -d $t/aar-classes $(find $t/generated-sources/r -name R.java)
(cd $t/aar-classes && jar cf $t/aar-classes.jar .)
cp -r $t/aar-classes/. $t/classes/
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenvavex.psychologist\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
