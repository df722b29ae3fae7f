package com.telrinia.android.utils;

import com.telrinia.android.model.CountryModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a list of countries from XML with XmlPullParser
 * and saves each country into the database.
 */
public class CountryXMLParser {
    /**
     * Left null if the factory or setInput throws in the constructor.
     */
    private XmlPullParser mParser = null;

    public CountryXMLParser(InputStream inXmlFile) {
        try {
            final XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            mParser = parserFactory.newPullParser();

            // With namespace processing off, element and attribute names are matched exactly as
            // written, prefixes included.
            mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document itself.
            mParser.setInput(inXmlFile, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the document once and returns false on malformed XML or a read error. Rows are saved
     * as they are read, so a failure partway leaves earlier countries already saved.
     */
    public boolean parse() {
        int eventType;

        String elementName = null, attributeValue = null;

        // A new model starts at each element whose name attribute is "countries". It is saved when
        // its "name" column arrives, so columns that follow "name" in a row are not part of that
        // save.
        CountryModel countryModel = null;

        try {
            eventType = mParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        elementName = mParser.getName();
                        String namespace = mParser.getNamespace();
                        // Read through Xml, when getting start Tag , we need to create instance of obj.
                        // e.g <... name="countries"> , this tag wants for creating instance .
                        // It is completely depends on xml structure
                        attributeValue = mParser.getAttributeValue(namespace, "name");
                        // Mapping data into obj as per structure
                        if ("countries".equals(attributeValue)) {
                            countryModel = new CountryModel();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String data = mParser.getText();

                        // elementName and attributeValue keep the values of the last start tag
                        // seen. Text before any named tag is ignored.
                        if (attributeValue == null || elementName == null)
                            break;

                        String value = null;
                        // Whitespace-only text between tags is dropped here, so indentation never
                        // reaches the column checks.
                        if (data != null && (!data.trim().isEmpty())) {
                            value = data.trim();
                            if (value.equals("")) {
                                break;
                            }

                            // Columns that appear before the first "countries" element have no
                            // model to fill and are skipped.
                            if (countryModel == null)
                                break;

                            if (elementName.equals("column")) {
                                // e.g <column name="id">1</column> , this tag wants for assigning value into obj.
                                // It is completely depends on xml structure
                                if (attributeValue.equals("id")) {
                                    // The trimmed text is parsed, so whitespace around the id is
                                    // ignored.
                                    countryModel.countryId = Integer.parseInt(value);
                                } else if (attributeValue.equals("abbr")) {
                                    countryModel.countryAbbr = data;
                                }  else if (attributeValue.equals("code")) {
                                    countryModel.countryCode = data;
                                } else if (attributeValue.equals("name")) {
                                    countryModel.countryName = data;
                                    countryModel.save();
                                }
                            }
                        }
                        break;
                }
                // Advancing at the bottom of the loop means every branch above must break, not
                // return, to keep the walk going.
                eventType = mParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
