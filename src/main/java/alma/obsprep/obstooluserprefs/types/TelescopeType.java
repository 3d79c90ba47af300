/*
 * Models a closed set of telescope kinds as shared singleton objects, each with a fixed int code
 * and a name. A static table keyed by name maps text back to its singleton in valueOf().
 * readResolve() sends deserialized copies through the same lookup, so each kind stays a single
 * instance and == comparisons keep working. The constants must be built before the table, and the
 * order of fields in the class ensures this.
 */
package alma.obsprep.obstooluserprefs.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TelescopeType implements Serializable {

    public static final int CSVALMA_TYPE = 0;
    public static final TelescopeType CSVALMA = new TelescopeType(CSVALMA_TYPE, "CSVALMA");
    public static final int ESALMA_TYPE = 1;
    public static final TelescopeType ESALMA = new TelescopeType(ESALMA_TYPE, "ESALMA");
    public static final int CYCLE2_TYPE = 2;
    public static final TelescopeType CYCLE2 = new TelescopeType(CYCLE2_TYPE, "Cycle2");
    public static final int ALMA_TYPE = 3;
    public static final TelescopeType ALMA = new TelescopeType(ALMA_TYPE, "ALMA");
    public static final int ATF_TYPE = 4;
    public static final TelescopeType ATF = new TelescopeType(ATF_TYPE, "ATF");
    public static final int CYCLE3_TYPE = 5;
    public static final TelescopeType CYCLE3 = new TelescopeType(CYCLE3_TYPE, "Cycle3");
    public static final int CYCLE4_TYPE = 6;
    public static final TelescopeType CYCLE4 = new TelescopeType(CYCLE4_TYPE, "Cycle4");
    public static final int CYCLE5_TYPE = 7;
    public static final TelescopeType CYCLE5 = new TelescopeType(CYCLE5_TYPE, "Cycle5");
    public static final int CYCLE6_TYPE = 8;
    public static final TelescopeType CYCLE6 = new TelescopeType(CYCLE6_TYPE, "Cycle6");
    public static final int CYCLE7_TYPE = 9;
    public static final TelescopeType CYCLE7 = new TelescopeType(CYCLE7_TYPE, "Cycle7");
    public static final int CYCLE8_TYPE = 10;
    public static final TelescopeType CYCLE8 = new TelescopeType(CYCLE8_TYPE, "Cycle8");

    /**
     * Declared after all constants because static fields initialize in source order. If it came
     * earlier, init() would pass null values, and Hashtable.put throws NullPointerException on
     * null, which would fail class initialization.
     */
    private static Hashtable<Object, Object> _memberTable = init();
    private String stringValue = null;
    private final int type;

    private TelescopeType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Returns the singletons in the Hashtable's own order, which is neither declaration order nor
     * code order.
     */
    public static Enumeration<? extends Object> enumerate(){
        return _memberTable.elements();
    }

    public int getType(){
        return type;
    }

    private static Hashtable<Object, Object> init() {
        Hashtable<Object, Object> members = new Hashtable<>();
        members.put("CSVALMA",CSVALMA);
        members.put("ESALMA",ESALMA);
        members.put("Cycle2",CYCLE2);
        members.put("ALMA",ALMA);
        members.put("ATF",ATF);
        members.put("Cycle3",CYCLE3);
        members.put("Cycle4",CYCLE4);
        members.put("Cycle5",CYCLE5);
        members.put("Cycle6",CYCLE6);
        members.put("Cycle7",CYCLE7);
        members.put("Cycle8",CYCLE8);
        return members;
    }

    /**
     * Java serialization calls this after reading an instance, and it swaps the fresh copy for the
     * table's singleton. A name that is not in the table makes valueOf throw out of
     * deserialization.
     */
    private Object readResolve() {
        return valueOf(this.stringValue);
    }

    public String toString(){
        return stringValue;
    }

    /**
     * Lookup is exact and case-sensitive: "Cycle2" returns CYCLE2, but "cycle2" or "CYCLE2"
     * throws. A null input skips the table and throws with the message "null is not a valid
     * TelescopeType".
     */
    public static TelescopeType valueOf(String value) {
        Object obj = null;
        if(value != null) {
            obj = _memberTable.get(value);
        }
        if(obj != null) {
            return (TelescopeType)obj;
        } else {
            String err = value + " is not a valid TelescopeType";
            throw new IllegalArgumentException(err);
        }
    }
}
