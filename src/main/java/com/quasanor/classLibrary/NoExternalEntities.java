package com.quasanor.classLibrary;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

/**
 * Hands the parser an empty text for every external DTD and entity, so a job file in the shared
 * Downloads folder is read without opening other files or the network.
 */
public class NoExternalEntities implements EntityResolver {
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
