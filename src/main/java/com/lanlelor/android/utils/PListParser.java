/*
 * Reads a plist XML asset, given at construction, into Country objects, one for each dict element
 * in document order, nested ones included. Values are picked by child-node position, not by key
 * text, so the file must keep the exact layout, including the whitespace between tags. Returns
 * null if reading or parsing fails.
 */
package com.lanlelor.android.utils;

import android.content.Context;

import com.lanlelor.android.raw.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PListParser {

    private Context myContext;
    private String myFilePath;

    public PListParser(Context context, String filePath) {
        this.myContext = context;
        this.myFilePath = filePath;
    }


    public ArrayList<Country> getArrayList() {

        ArrayList<Country> arrayList = new ArrayList<Country>();
        // try-with-resources closes the asset stream on both the return and the exception paths.
        try (InputStream myInput = myContext.getAssets().open(myFilePath)) {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(new InputSource(myInput));
            NodeList nodes = document.getElementsByTagName("dict");
            Integer numberOfDict = nodes.getLength();
            for (int i = 0; i < numberOfDict; i++) {
                NodeList child = nodes.item(i).getChildNodes();

                Country country = new Country();

                // values sit at fixed child positions inside each dict
                for (int j = 0; j < child.getLength(); j++) {
                    Node node = child.item(j);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element nodeElement = (Element) node;
                        // Whitespace text nodes count as children, so a dict's children run text,
                        // key, text, value, and so on. Positions 3, 7, 11, 15 and 19 are therefore
                        // the values of the first five key/value pairs. Without that whitespace
                        // every position shifts and the wrong fields are filled.
                        switch (j){
                            case 3:
                                country.dialCode = nodeElement.getTextContent();
                                break;
                            case 7:
                                country.countryCode = nodeElement.getTextContent();
                                break;
                            case 11:
                                country.countryNameEn = nodeElement.getTextContent();
                                break;
                            case 15:
                                country.countryNameAr = nodeElement.getTextContent();
                                break;
                            case 19:
                                country.countryNameTr = nodeElement.getTextContent();
                                break;

                        }



                    }
                }

                // A dict that lacks some positions is still added, with those fields left unset.
                arrayList.add(country);

            }
            return arrayList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Callers must tell null (a failure) apart from an empty list (no dict elements).
        return null;
    }
}
