/* Stand-in for SecureBlackbox's XAdES SignatureProductionPlace property: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESProductionPlace extends TObject {
    String city;
    String stateOrProvince;
    String postalCode;
    String countryName;

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
