#!/bin/bash
# stand-in of the CNS smart card on SoftHSM, for trials and tests
# Usage, from the repo root: stubs/cns.sh [TAXCODE] [PIN]
# Makes (anew each run) a SoftHSM token "CNS" under target/softhsm/ holding an RSA 2048 key and a
# self-signed certificate whose subject carries the tax code (same CKA_ID and label, so Java's PKCS11
# KeyStore shows one PrivateKeyEntry), copies the certificate to target/sitoinps/cns.pem (the site
# stand-in trusts exactly the certificates there) and prints the options to give the program.
set -e

CF=${1:-BNCGNN80C03L219K}
PIN=${2:-12345678}
SOPIN=87654321                       # security officer PIN, kept apart from the user's PIN
LIB=/usr/lib/softhsm/libsofthsm2.so
DIR=$PWD/target/softhsm

# own SoftHSM config and token folder; wiping it keeps the card at slot list index 0
rm -rf "$DIR"
mkdir -p "$DIR/tokens" target/sitoinps
cat > "$DIR/softhsm2.conf" <<EOF
directories.tokendir = $DIR/tokens
objectstore.backend = file
log.level = ERROR
EOF
export SOFTHSM2_CONF=$DIR/softhsm2.conf

softhsm2-util --init-token --free --label CNS --so-pin "$SOPIN" --pin "$PIN" >/dev/null

# key and certificate (10 years) for a TLS client: the tax code is the subject's CN
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
	-keyout "$DIR/key.pem" -out "$DIR/cert.pem" -subj "/CN=$CF/O=CNS stand-in" \
	-addext "basicConstraints=critical,CA:FALSE" \
	-addext "keyUsage=critical,digitalSignature,keyEncipherment" \
	-addext "extendedKeyUsage=clientAuth" 2>/dev/null
openssl x509 -in "$DIR/cert.pem" -outform DER -out "$DIR/cert.der"

# into the token, key and certificate with the same id and label
softhsm2-util --import "$DIR/key.pem" --token CNS --label CNS --id 01 --pin "$PIN" >/dev/null
pkcs11-tool --module "$LIB" --token-label CNS --login --pin "$PIN" \
	--write-object "$DIR/cert.der" --type cert --id 01 --label CNS >/dev/null
rm -f "$DIR/key.pem"                 # the key lives only on the card

cp "$DIR/cert.pem" target/sitoinps/cns.pem

SERIAL=$(softhsm2-util --show-slots | awk '/Serial number:/ {s=$3} /Label: +CNS *$/ {print s; exit}')
echo "CNS card for $CF ready; to use it:"
echo "export SOFTHSM2_CONF=$SOFTHSM2_CONF"
echo "CNS=$SERIAL LIBCARD=$LIB CARDINDEX=0"
echo "PASSWORD = the PIN $PIN"
