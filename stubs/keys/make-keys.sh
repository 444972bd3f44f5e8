#!/bin/sh
# Makes the stand-in key material once (run from stubs/keys; needs openssl 3 and keytool).
# <name>.sm2: PEM, an SM2 private key as encrypted PKCS#8 (password below) followed by its certificate.
# <name>.cer: that certificate alone. sdk = the SDK's identity, gateway = the gateway stand-in's.
# gateway-tls.p12 / truststore.jks: the gateway stand-in's HTTPS key and the SDK's trust store.
set -e
PASS=123456
for name in sdk gateway; do
  openssl genpkey -algorithm EC -pkeyopt ec_paramgen_curve:SM2 -out $name.key
  openssl req -new -x509 -key $name.key -sm3 -days 36500 -subj "/C=CN/O=Pelraro/CN=$name" -out $name.cer
  openssl pkcs8 -topk8 -v2 aes-256-cbc -in $name.key -passout pass:$PASS > $name.sm2
  cat $name.cer >> $name.sm2
  rm $name.key
done
rm -f gateway-tls.p12 truststore.jks gateway-tls.cer
keytool -genkeypair -alias gateway -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=localhost" \
  -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore gateway-tls.p12 -storepass $PASS
keytool -exportcert -alias gateway -keystore gateway-tls.p12 -storepass $PASS -file gateway-tls.cer
keytool -importcert -noprompt -alias gateway -file gateway-tls.cer -storetype JKS -keystore truststore.jks -storepass $PASS
rm gateway-tls.cer
