/*
 * Collects icons from SAX events: elemStack mirrors the open elements and svgStack the open svg
 * elements, so nested svg elements each build their own record. An svg start creates a record from
 * its height, width and id attributes, a path sets the innermost record's path from its d
 * attribute, and an svg end pops the record and keeps it only if it has both a path and an id.
 */
package com.garbezo.tools;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SvgParserHandler extends DefaultHandler {

    private final ArrayList<SvgData> svgList = new ArrayList<>();
    private final Stack<String> elemStack = new Stack<>();
    private final Stack<SvgData> svgStack = new Stack<>();

    @Override
    public void startElement(String uri, String localname, String qName, Attributes attributes) {
        elemStack.push(qName);
        switch (qName) {
            case "svg":
                SvgData svgData = new SvgData();
                // Every svg element needs numeric width and height attributes, since SvgData
                // parses them.
                svgData.setHeight(attributes.getValue("height"));
                svgData.setWidth(attributes.getValue("width"));
                svgData.setId(attributes.getValue("id"));
                svgStack.push(svgData);
                break;
            case "path":
                // A path outside any svg finds svgStack empty and peek throws EmptyStackException;
                // with several paths in one svg the last d value wins.
                svgData = svgStack.peek();
                svgData.setPath(attributes.getValue("d"));
                break;
            case "transform":
            default:
                break;
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        elemStack.pop();
        if (qName.equals("svg")) {
            SvgData svgData = svgStack.pop();
            if (svgData.getPath() != null && svgData.getId() != null) {
                svgList.add(svgData);
            }
        }
    }

    /**
     * Text inside an element named id, width, height or path replaces that value on the innermost
     * open svg; text with no open element or svg is dropped through the catch.
     */
    @Override
    public void characters(char ch[], int start, int length) {
        String val = new String(ch, start, length);
        String last = null;
        SvgData svgData = null;
        try {
            last = elemStack.peek();
            svgData = svgStack.peek();
        } catch (EmptyStackException e) {
            return;
        }
        if (last.equals("id")) {
            svgData.setId(val);
        } else if (last.equals("width")) {
            svgData.setWidth(val);
        } else if (last.equals("height")) {
            svgData.setHeight(val);
        } else if (last.equals("path")) {
            svgData.setPath(val);
        }
    }

    public ArrayList<SvgData> getSVGData() {
        return svgList;
    }

}
