/*
 * Checks the preference enumeration classes against fixed expectations. TelescopeType and the
 * types WebSubmissionHostType are looked up by their string, report an integer type and a string
 * form, enumerate a fixed number of values, and keep their identity through Java serialization.
 * The jaxb WebSubmissionHostType is converted to and from its URL and marshalled as XML. A last
 * test requires both host enumerations to list the same URLs, so adding a host to only one of them
 * breaks it.
 */
package alma.obsprep.obstooluserprefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alma.obsprep.obstooluserprefs.types.TelescopeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class UserPreferenceTypesTest {

    /**
     * Sends a value through Java serialization in memory. The output stream is closed by the first
     * try block before its bytes are read, so the object data is complete when the input stream
     * decodes it.
     */
    private static Object serializeAndRead(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    void telescopeTypeIsLookedUpByItsNameAndStaysOneInstance() throws Exception {
        // The lookup goes by the string that toString returns, not by the constant's Java name.
        TelescopeType cycle3 = TelescopeType.valueOf("Cycle3");
        assertSame(TelescopeType.CYCLE3, cycle3);
        assertEquals(5, cycle3.getType());
        assertEquals("Cycle3", cycle3.toString());
        // A name with no matching constant, and null, both throw IllegalArgumentException instead
        // of yielding null.
        assertThrows(IllegalArgumentException.class, () -> TelescopeType.valueOf("CYCLE2"));
        assertThrows(IllegalArgumentException.class, () -> TelescopeType.valueOf(null));
        // Pins the number of telescope types at 11, so adding or removing a constant must update
        // this count.
        assertEquals(11, Collections.list(TelescopeType.enumerate()).size());
        // assertSame passes only if deserialization resolves back to the existing constant rather
        // than building a new object.
        assertSame(TelescopeType.ALMA, serializeAndRead(TelescopeType.ALMA));
    }

    @Test
    void webSubmissionHostTypeIsLookedUpByItsUrlAndStaysOneInstance() throws Exception {
        alma.obsprep.obstooluserprefs.types.WebSubmissionHostType https =
                alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.valueOf("https://asa-test.alma.cl");
        alma.obsprep.obstooluserprefs.types.WebSubmissionHostType http =
                alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.valueOf("http://asa-test.alma.cl");
        // Two URLs that differ only in scheme are separate constants, with type codes 2 and 3.
        assertNotSame(https, http);
        assertEquals(2, https.getType());
        assertEquals(3, http.getType());
        assertEquals("http://asa-test.alma.cl", http.toString());
        // A URL missing from the enumeration is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.valueOf("https://ASA.alma.cl"));
        // Pins the host count at 16. The cross-check test below relies on the same number.
        assertEquals(16, Collections.list(alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.enumerate()).size());
        assertSame(https, serializeAndRead(https));
    }

    @Test
    void jaxbWebSubmissionHostTypeConvertsAndMarshalsItsUrl() throws Exception {
        alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType host =
                alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.fromValue("http://gas01:8180");
        assertSame(alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.HTTP_GAS_01_8180, host);
        assertEquals("http://gas01:8180", host.value());
        assertThrows(IllegalArgumentException.class,
                () -> alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.fromValue("http://gas02:8180"));

        QName name = new QName("Alma/ObsPrep/ObsToolUserPrefs", "webSubmissionHost");
        // The context is built for the enum class alone, which is enough to marshal it inside a
        // JAXBElement.
        JAXBContext context = JAXBContext.newInstance(alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.class);
        Marshaller marshaller = context.createMarshaller();
        StringWriter xml = new StringWriter();
        marshaller.marshal(new JAXBElement<>(name, alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.class,
                alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.HTTPS_CYCLE_8_ASA_ALMA_CL), xml);
        // endsWith skips the XML prolog the marshaller writes first. The element carries the QName
        // namespace as its default namespace, and its text is the constant's value().
        assertTrue(xml.toString().endsWith("<webSubmissionHost xmlns=\"Alma/ObsPrep/ObsToolUserPrefs\">"
                + "https://cycle-8.asa.alma.cl</webSubmissionHost>"), xml.toString());
        // Unmarshalling with the declared type reads the same text back into the very same
        // constant.
        assertSame(alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.HTTPS_CYCLE_8_ASA_ALMA_CL,
                context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())),
                        alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.class).getValue());
    }

    @Test
    void everyHostUrlStandsInBothEnumerations() {
        Set<String> typesUrls = new HashSet<>();
        // fromValue throws for any URL it does not know, so this loop fails on the first types
        // host that is missing from the jaxb enumeration.
        for (Object host : Collections.list(alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.enumerate())) {
            typesUrls.add(alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.fromValue(host.toString()).value());
        }
        for (alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType host
                : alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType.values()) {
            // The reverse direction: every jaxb URL must resolve in the types enumeration and
            // print back unchanged.
            assertEquals(host.value(),
                    alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.valueOf(host.value()).toString());
        }
        // Sixteen distinct URLs means no two types hosts collapse onto one jaxb value.
        assertEquals(16, typesUrls.size());
    }
}
