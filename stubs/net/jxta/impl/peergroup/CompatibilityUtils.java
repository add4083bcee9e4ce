/*
 * Replaces jxse 2.7's class of the same name, written from javap's signatures and constants, and
 * found first on the class path. The shipped isCompatible checks a module's "Efmt" statement
 * ("JRE1.5") with Package.isCompatibleWith against the java.lang package's version, which is
 * empty since Java 9, so no module is ever compatible and the platform cannot start. This one
 * compares the statement with the running Java version.
 */
package net.jxta.impl.peergroup;

import java.util.Enumeration;

import net.jxta.document.AdvertisementFactory;
import net.jxta.document.Element;
import net.jxta.document.MimeMediaType;
import net.jxta.document.StructuredDocumentFactory;
import net.jxta.document.TextElement;
import net.jxta.document.XMLDocument;
import net.jxta.platform.ModuleSpecID;
import net.jxta.protocol.ModuleImplAdvertisement;

public final class CompatibilityUtils {
    private static final String MODULE_IMPL_STD_URI = "http://download.java.net/jxta/jxta-jxse/latest/jnlp/lib/jxta.jar";
    private static final String MODULE_IMPL_STD_PROVIDER = "sun.com";
    private static final String STD_COMPAT_FORMAT = "Efmt";
    private static final String STD_COMPAT_FORMAT_VALUE = "JRE1.5";
    private static final String STD_COMPAT_BINDING = "Bind";
    private static final String STD_COMPAT_BINDING_VALUE = "V2.0 Ref Impl";

    private CompatibilityUtils() {
    }

    public static ModuleImplAdvertisement createModuleImplAdvertisement(ModuleSpecID msid, String code, String descr) {
        ModuleImplAdvertisement implAdv = (ModuleImplAdvertisement) AdvertisementFactory
                .newAdvertisement(ModuleImplAdvertisement.getAdvertisementType());
        implAdv.setModuleSpecID(msid);
        implAdv.setCompat(createDefaultCompatStatement());
        implAdv.setCode(code);
        implAdv.setDescription(descr);
        implAdv.setProvider(MODULE_IMPL_STD_PROVIDER);
        implAdv.setUri(MODULE_IMPL_STD_URI);
        return implAdv;
    }

    public static XMLDocument createDefaultCompatStatement() {
        XMLDocument doc = (XMLDocument) StructuredDocumentFactory.newStructuredDocument(MimeMediaType.XMLUTF8, "Comp");
        doc.appendChild(doc.createElement(STD_COMPAT_FORMAT, STD_COMPAT_FORMAT_VALUE));
        doc.appendChild(doc.createElement(STD_COMPAT_BINDING, STD_COMPAT_BINDING_VALUE));
        return doc;
    }

    /**
     * True when the statement's format names a JRE or JDK no newer than this one and its binding
     * is this implementation's; any other element makes it incompatible.
     */
    public static boolean isCompatible(Element compat) {
        boolean format = false;
        boolean binding = false;
        try {
            for (Enumeration children = ((TextElement) compat).getChildren(); children.hasMoreElements();) {
                TextElement child = (TextElement) children.nextElement();
                String value = child.getValue().trim();
                if (STD_COMPAT_FORMAT.equals(child.getKey()) && (value.startsWith("JRE") || value.startsWith("JDK"))) {
                    String version = value.substring(3);
                    int feature = Integer.parseInt(version.startsWith("1.") ? version.substring(2) : version);
                    format = feature <= Runtime.version().feature();
                } else if (STD_COMPAT_BINDING.equals(child.getKey())) {
                    binding = STD_COMPAT_BINDING_VALUE.equals(value);
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return format && binding;
    }
}
