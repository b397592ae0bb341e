/*
 * Reads an SVG sprite sheet from the classpath with a SAX parser and keeps the SvgData records
 * that SvgParserHandler collects. loadRessource stores the stream and parses it at once; each call
 * appends to svgList, so records from several sheets accumulate. getIcon searches the list in
 * order and returns the first record with the id, or null.
 */
package com.garbezo.tools;

import com.garbezo.cti.Cti;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SvgParser {

    ArrayList<SvgData> svgList = new ArrayList<>();
    InputStream stream;

    /**
     * A missing resource leaves stream null and is reported only when Cti.debug is set; parse
     * still runs.
     */
    public void loadRessource(String ressourceName) {
        stream = getClass().getResourceAsStream(ressourceName);
        if (stream == null && Cti.debug) {
            System.out.println("Failed to load ressource");
        }
        parse();
    }

    public ArrayList<SvgData> getSvgList() {
        return svgList;
    }

    public SvgData getIcon(String id) {
        for (SvgData data : svgList) {
            // The handler keeps only records with an id, so getId() is non-null here.
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    public void parse() {
        try {
            SvgParserHandler handler = new SvgParserHandler();
            XMLReader parser = XMLReaderFactory.createXMLReader();
            // pas d'entites ni de DTD externes
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setContentHandler(handler);
            InputSource sourcefile = new InputSource(stream);
            parser.parse(sourcefile);
            // Reached only when parsing succeeds; after a SAXException or IOException nothing from
            // this sheet is added.
            svgList.addAll(handler.getSVGData());
        } catch (SAXException | IOException ex) {
            Logger.getLogger(SvgParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
