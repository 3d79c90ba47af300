/*
 * Represents the web submission hosts as a closed set of singleton objects, each pairing an int
 * code from 0 to 15 with its host string. The same sixteen strings appear in the JAXB enum of the
 * same simple name, so a value can move between the two through value() and valueOf(). A static
 * table keyed by host string turns text back into its singleton in valueOf(). readResolve() routes
 * deserialized copies through that lookup, so each host remains one instance, and since toString()
 * returns the host string, valueOf(x.toString()) gives back x for every constant.
 */
package alma.obsprep.obstooluserprefs.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class WebSubmissionHostType implements Serializable {

    /**
     * Each int code is distinct and is returned by getType(), so it can drive switch statements.
     * The codes are never used as table keys, so lookup by text depends only on the strings.
     */
    public static final int HTTPS___OT_SERVER_OSF_ALMA_CL_TYPE = 0;
    public static final WebSubmissionHostType HTTPS___OT_SERVER_OSF_ALMA_CL = new WebSubmissionHostType(HTTPS___OT_SERVER_OSF_ALMA_CL_TYPE, "https://ot-server.osf.alma.cl");
    public static final int HTTPS___ASA_ALMA_CL_TYPE = 1;
    public static final WebSubmissionHostType HTTPS___ASA_ALMA_CL = new WebSubmissionHostType(HTTPS___ASA_ALMA_CL_TYPE, "https://asa.alma.cl");
    public static final int HTTPS___ASA_TEST_ALMA_CL_TYPE = 2;
    public static final WebSubmissionHostType HTTPS___ASA_TEST_ALMA_CL = new WebSubmissionHostType(HTTPS___ASA_TEST_ALMA_CL_TYPE, "https://asa-test.alma.cl");
    public static final int HTTP___ASA_TEST_ALMA_CL_TYPE = 3;
    public static final WebSubmissionHostType HTTP___ASA_TEST_ALMA_CL = new WebSubmissionHostType(HTTP___ASA_TEST_ALMA_CL_TYPE, "http://asa-test.alma.cl");
    public static final int HTTP___GAS01_8180_TYPE = 4;
    public static final WebSubmissionHostType HTTP___GAS01_8180 = new WebSubmissionHostType(HTTP___GAS01_8180_TYPE, "http://gas01:8180");
    public static final int HTTP___LOCALHOST_8180_TYPE = 5;
    public static final WebSubmissionHostType HTTP___LOCALHOST_8180 = new WebSubmissionHostType(HTTP___LOCALHOST_8180_TYPE, "http://localhost:8180");
    public static final int HTTP___ALMA_ROE_AC_UK_8180_TYPE = 6;
    public static final WebSubmissionHostType HTTP___ALMA_ROE_AC_UK_8180 = new WebSubmissionHostType(HTTP___ALMA_ROE_AC_UK_8180_TYPE, "http://alma.roe.ac.uk:8180");
    public static final int HTTPS___ALMA_ROE_AC_UK_8543_TYPE = 7;
    public static final WebSubmissionHostType HTTPS___ALMA_ROE_AC_UK_8543 = new WebSubmissionHostType(HTTPS___ALMA_ROE_AC_UK_8543_TYPE, "https://alma.roe.ac.uk:8543");
    public static final int HTTP___NGAS02_HQ_ESO_ORG_8180_TYPE = 8;
    public static final WebSubmissionHostType HTTP___NGAS02_HQ_ESO_ORG_8180 = new WebSubmissionHostType(HTTP___NGAS02_HQ_ESO_ORG_8180_TYPE, "http://ngas02.hq.eso.org:8180");
    public static final int HTTPS___ASA_ALMA_CL_CYCLE_2_TYPE = 9;
    public static final WebSubmissionHostType HTTPS___ASA_ALMA_CL_CYCLE_2 = new WebSubmissionHostType(HTTPS___ASA_ALMA_CL_CYCLE_2_TYPE, "https://asa.alma.cl/cycle-2");
    public static final int HTTPS___ASA_ALMA_CL_CYCLE_3_TYPE = 10;
    public static final WebSubmissionHostType HTTPS___ASA_ALMA_CL_CYCLE_3 = new WebSubmissionHostType(HTTPS___ASA_ALMA_CL_CYCLE_3_TYPE, "https://asa.alma.cl/cycle-3");
    public static final int HTTPS___ASA_ALMA_CL_CYCLE_4_TYPE = 11;
    public static final WebSubmissionHostType HTTPS___ASA_ALMA_CL_CYCLE_4 = new WebSubmissionHostType(HTTPS___ASA_ALMA_CL_CYCLE_4_TYPE, "https://asa.alma.cl/cycle-4");
    public static final int HTTPS___ASA_ALMA_CL_CYCLE_5_TYPE = 12;
    public static final WebSubmissionHostType HTTPS___ASA_ALMA_CL_CYCLE_5 = new WebSubmissionHostType(HTTPS___ASA_ALMA_CL_CYCLE_5_TYPE, "https://asa.alma.cl/cycle-5");
    public static final int HTTPS___CYCLE_6_ASA_ALMA_CL_TYPE = 13;
    public static final WebSubmissionHostType HTTPS___CYCLE_6_ASA_ALMA_CL = new WebSubmissionHostType(HTTPS___CYCLE_6_ASA_ALMA_CL_TYPE, "https://cycle-6.asa.alma.cl");
    public static final int HTTPS___CYCLE_7_ASA_ALMA_CL_TYPE = 14;
    public static final WebSubmissionHostType HTTPS___CYCLE_7_ASA_ALMA_CL = new WebSubmissionHostType(HTTPS___CYCLE_7_ASA_ALMA_CL_TYPE, "https://cycle-7.asa.alma.cl");
    public static final int HTTPS___CYCLE_8_ASA_ALMA_CL_TYPE = 15;
    public static final WebSubmissionHostType HTTPS___CYCLE_8_ASA_ALMA_CL = new WebSubmissionHostType(HTTPS___CYCLE_8_ASA_ALMA_CL_TYPE, "https://cycle-8.asa.alma.cl");

    /**
     * Must follow every constant, because static initializers run in source order. If init() ran
     * first, each put would receive null, and Hashtable would throw NullPointerException during
     * class initialization.
     */
    private static Hashtable<Object, Object> _memberTable = init();
    /**
     * Holds the host string given to the constructor. It is both the table key in init() and the
     * text readResolve() looks up after deserialization.
     */
    private String stringValue = null;
    private final int type;

    private WebSubmissionHostType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * The enumeration walks the table's values in an order set by the Hashtable, not by the codes.
     */
    public static Enumeration<? extends Object> enumerate(){
        return _memberTable.elements();
    }

    public int getType(){
        return type;
    }

    /**
     * Each key must equal the string passed to the matching constructor; a mismatch would make
     * valueOf(toString()) and readResolve() throw for that constant. Adding a host means adding a
     * new constant with the next code, 16, plus a put here.
     */
    private static Hashtable<Object, Object> init() {
        Hashtable<Object, Object> members = new Hashtable<>();
        members.put("https://ot-server.osf.alma.cl",HTTPS___OT_SERVER_OSF_ALMA_CL);
        members.put("https://asa.alma.cl",HTTPS___ASA_ALMA_CL);
        members.put("https://asa-test.alma.cl",HTTPS___ASA_TEST_ALMA_CL);
        members.put("http://asa-test.alma.cl",HTTP___ASA_TEST_ALMA_CL);
        members.put("http://gas01:8180",HTTP___GAS01_8180);
        members.put("http://localhost:8180",HTTP___LOCALHOST_8180);
        members.put("http://alma.roe.ac.uk:8180",HTTP___ALMA_ROE_AC_UK_8180);
        members.put("https://alma.roe.ac.uk:8543",HTTPS___ALMA_ROE_AC_UK_8543);
        members.put("http://ngas02.hq.eso.org:8180",HTTP___NGAS02_HQ_ESO_ORG_8180);
        members.put("https://asa.alma.cl/cycle-2",HTTPS___ASA_ALMA_CL_CYCLE_2);
        members.put("https://asa.alma.cl/cycle-3",HTTPS___ASA_ALMA_CL_CYCLE_3);
        members.put("https://asa.alma.cl/cycle-4",HTTPS___ASA_ALMA_CL_CYCLE_4);
        members.put("https://asa.alma.cl/cycle-5",HTTPS___ASA_ALMA_CL_CYCLE_5);
        members.put("https://cycle-6.asa.alma.cl",HTTPS___CYCLE_6_ASA_ALMA_CL);
        members.put("https://cycle-7.asa.alma.cl",HTTPS___CYCLE_7_ASA_ALMA_CL);
        members.put("https://cycle-8.asa.alma.cl",HTTPS___CYCLE_8_ASA_ALMA_CL);
        return members;
    }

    /**
     * Serialization calls this after reading an object, and returning the table's instance
     * discards the freshly built copy, so == holds between deserialized and static values. An
     * unknown string in the stream makes valueOf throw IllegalArgumentException out of the read.
     */
    private Object readResolve() {
        return valueOf(this.stringValue);
    }

    public String toString(){
        return stringValue;
    }

    /**
     * Matching is exact, so the key must agree in scheme, case, port and path. A host string using
     * http instead of https, or with an extra trailing slash, has no entry and throws. Null never
     * reaches the table and produces the message "null is not a valid WebSubmissionHostType".
     */
    public static WebSubmissionHostType valueOf(String value) {
        Object obj = null;
        if(value != null) {
            obj = _memberTable.get(value);
        }
        if(obj != null) {
            return (WebSubmissionHostType)obj;
        } else {
            String err = value + " is not a valid WebSubmissionHostType";
            throw new IllegalArgumentException(err);
        }
    }

}
