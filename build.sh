# Called by Maven in generate-sources: unpacks the AARs onto the class paths and makes R with aapt.
set -e
t=target
for a in $t/aar/*.aar $t/test-aar/*.aar; do
    d=${a%.aar}
    case $a in $t/test-aar/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    rm -rf $d && mkdir -p $d $out && unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
done
res=""
for d in $t/aar/*/res; do res="$res -S $d"; done
mkdir -p $t/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:com.bumptech.glide \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -J $t/r -F $t/resources.ap_
# Robolectric finds the manifest and the compiled resources through this file.
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valrotor.photos
EOF
