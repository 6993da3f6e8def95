#!/usr/bin/env bash
# Called by Maven in generate-sources, from target/: unpacks the aars (their code into the
# classes, androidx.test into the test classes), makes R with aapt, writes Robolectric's config,
# and the hosts file and key of the EPFO stand-in server. Arguments: the project's folder, the
# folder for R, and the key file.
set -e
base=$1 gen=$2 key=$3
mkdir -p classes test-classes/com/android/tools "$gen" aar
res=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $d in
    aar/androidx.test*) unzip -qo "$d/classes.jar" -x 'META-INF/*' -d test-classes ;;
    *) unzip -qo "$d/classes.jar" -d classes; if [ -d "$d/res" ]; then res="$res -S $d/res"; fi ;;
  esac
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F app.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.graphics.drawable:android.support.graphics.drawable.animated
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.belrivan.epfpassbook\n' \
  "$PWD/app.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
echo '127.0.0.1 android.epfoservices.com' > hosts
[ -f "$key" ] || keytool -genkeypair -storetype PKCS12 -keystore "$key" -storepass epfostub -keyalg RSA \
  -alias epfo -dname CN=android.epfoservices.com -ext SAN=dns:android.epfoservices.com -validity 3650
