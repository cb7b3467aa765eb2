#!/bin/sh
# Données de test de la plateforme locale (openssl) : une AC, le certificat de signature d'un
# soumissionnaire (bidder.p12) et le certificat de chiffrement d'un acheteur (buyer.p12), puis le
# dossier platform/ dont le serveur local initialise son stockage au premier démarrage (AC connue,
# certificats Service et CAO de l'acheteur enregistrés pour l'IDA des exemples).
# Usage : sh make-testdata.sh   (dans ce dossier ; remplace les fichiers existants)
set -e
cd "$(dirname "$0")"
IDA=1
DAYS=3650
P12="-certpbe PBE-SHA1-3DES -keypbe PBE-SHA1-3DES -macalg sha1"
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT

cat > "$T/ext.cnf" <<'CNF'
[ca]
basicConstraints=critical,CA:TRUE
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
[bidder]
basicConstraints=critical,CA:FALSE
keyUsage=critical,digitalSignature,nonRepudiation
extendedKeyUsage=emailProtection,clientAuth
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[buyer]
basicConstraints=critical,CA:FALSE
keyUsage=critical,keyEncipherment,dataEncipherment
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[tls]
basicConstraints=critical,CA:FALSE
keyUsage=critical,digitalSignature,keyEncipherment
extendedKeyUsage=serverAuth
subjectAltName=DNS:transfer-host.example,DNS:images.example,IP:127.0.0.1
CNF

openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days $DAYS -keyout ca.key -out ca.pem \
  -subj "/C=FR/O=Plateforme locale/CN=AC Test Plateforme Locale" -extensions ca -config "$T/ext.cnf"

issue() { # nom sujet extension mot-de-passe
  openssl req -newkey rsa:2048 -nodes -sha256 -keyout "$T/$1.key" -out "$T/$1.csr" -subj "$2"
  openssl x509 -req -in "$T/$1.csr" -CA ca.pem -CAkey ca.key -set_serial "0x$(openssl rand -hex 8)" \
    -days $DAYS -sha256 -extfile "$T/ext.cnf" -extensions "$3" -out "$1.pem"
  openssl pkcs12 -export $P12 -in "$1.pem" -inkey "$T/$1.key" -certfile ca.pem -name "$1" \
    -passout "pass:$4" -out "$1.p12"
}
issue bidder "/C=FR/O=Entreprise Exemple/CN=Jean Soumissionnaire" bidder bidder-pass
issue buyer "/C=FR/O=Acheteur Exemple/CN=Service Achats Exemple" buyer buyer-pass
# certificat HTTPS du serveur local pour les adresses figées de l'export Hélios et de l'image PAdES du
# lanceur sans fichier (nommées vers 127.0.0.1 pour l'essai) et pour 127.0.0.1 (tests)
issue serveur "/C=FR/O=Plateforme locale/CN=transfer-host.example" tls serveur-pass
mkdir -p platform/tls && mv serveur.p12 platform/tls/serveur.p12 && rm serveur.pem
# magasin de confiance du client pour ces adresses (-Djavax.net.ssl.trustStore=) : l'AC de test
rm -f truststore.jks
keytool -importcert -noprompt -alias ac-test -file ca.pem -keystore truststore.jks -storetype JKS -storepass truststore-pass

rm -rf platform/ac platform/certificats
mkdir -p platform/ac "platform/certificats/$IDA"
openssl x509 -in ca.pem -outform DER -out platform/ac/ac-test.cer
openssl x509 -in buyer.pem -outform DER -out "platform/certificats/$IDA/Service.cer"
openssl x509 -in buyer.pem -outform DER -out "platform/certificats/$IDA/CAO.cer"
echo "Données de test écrites dans $(pwd)"
