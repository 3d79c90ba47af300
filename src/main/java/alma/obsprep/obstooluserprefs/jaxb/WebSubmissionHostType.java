/*
 * Lists the web submission host strings a schema simple type allows and binds each constant to its
 * exact string, so JAXB writes a constant as that string and reads the string back into that
 * constant. value() gives a constant's string, and fromValue() does the reverse by scanning every
 * constant, so the two calls round-trip for each constant.
 */
package alma.obsprep.obstooluserprefs.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webSubmissionHostType.
 * 
 * <p>Each constant maps to one enumeration value of the schema simple type.
 * 
 */
@XmlType(name = "webSubmissionHostType", namespace = "Alma/ObsPrep/ObsToolUserPrefs")
@XmlEnum
public enum WebSubmissionHostType {

    @XmlEnumValue("https://ot-server.osf.alma.cl")
    HTTPS_OT_SERVER_OSF_ALMA_CL("https://ot-server.osf.alma.cl"),
    @XmlEnumValue("https://asa.alma.cl")
    HTTPS_ASA_ALMA_CL("https://asa.alma.cl"),
    @XmlEnumValue("https://asa-test.alma.cl")
    HTTPS_ASA_TEST_ALMA_CL("https://asa-test.alma.cl"),
    @XmlEnumValue("http://asa-test.alma.cl")
    HTTP_ASA_TEST_ALMA_CL("http://asa-test.alma.cl"),
    @XmlEnumValue("http://gas01:8180")
    HTTP_GAS_01_8180("http://gas01:8180"),
    @XmlEnumValue("http://localhost:8180")
    HTTP_LOCALHOST_8180("http://localhost:8180"),
    @XmlEnumValue("http://alma.roe.ac.uk:8180")
    HTTP_ALMA_ROE_AC_UK_8180("http://alma.roe.ac.uk:8180"),
    @XmlEnumValue("https://alma.roe.ac.uk:8543")
    HTTPS_ALMA_ROE_AC_UK_8543("https://alma.roe.ac.uk:8543"),
    @XmlEnumValue("http://ngas02.hq.eso.org:8180")
    HTTP_NGAS_02_HQ_ESO_ORG_8180("http://ngas02.hq.eso.org:8180"),
    @XmlEnumValue("https://asa.alma.cl/cycle-2")
    HTTPS_ASA_ALMA_CL_CYCLE_2("https://asa.alma.cl/cycle-2"),
    @XmlEnumValue("https://asa.alma.cl/cycle-3")
    HTTPS_ASA_ALMA_CL_CYCLE_3("https://asa.alma.cl/cycle-3"),
    @XmlEnumValue("https://asa.alma.cl/cycle-4")
    HTTPS_ASA_ALMA_CL_CYCLE_4("https://asa.alma.cl/cycle-4"),
    @XmlEnumValue("https://asa.alma.cl/cycle-5")
    HTTPS_ASA_ALMA_CL_CYCLE_5("https://asa.alma.cl/cycle-5"),
    @XmlEnumValue("https://cycle-6.asa.alma.cl")
    HTTPS_CYCLE_6_ASA_ALMA_CL("https://cycle-6.asa.alma.cl"),
    @XmlEnumValue("https://cycle-7.asa.alma.cl")
    HTTPS_CYCLE_7_ASA_ALMA_CL("https://cycle-7.asa.alma.cl"),
    @XmlEnumValue("https://cycle-8.asa.alma.cl")
    HTTPS_CYCLE_8_ASA_ALMA_CL("https://cycle-8.asa.alma.cl");
    private final String value;

    WebSubmissionHostType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares v against each constant's string with case-sensitive equals, so a string that
     * differs only in case or by a trailing slash matches nothing. A null v also matches nothing,
     * because equals(null) is false, and so it reaches the throw.
     */
    public static WebSubmissionHostType fromValue(String v) {
        for (WebSubmissionHostType c: WebSubmissionHostType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The message is only the rejected input itself, with no other text.
        throw new IllegalArgumentException(v);
    }

}
