/*
 * Reads controller-to-game key remappings from XML assets into 256-entry int arrays indexed by
 * controller key code, where -1 means "no mapping". getControllerKeyMap parses keymap.xml: key
 * elements fill the array it returns, and attach elements fill the shared static attachKeyMap.
 * getDefaultControllerKeyMap parses controller.xml and fills only the array it returns. Both read
 * only the first keymap element and return whatever was filled before any exception.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class KeyMapLoader {

    /**
     * Filled as a side effect of getControllerKeyMap, which resets it to -1 at the start of each
     * call, so it holds only the attach entries from the most recent load.
     */
    static int[] attachKeyMap = new int[256];

    /**
     * Returns an all -1 map when the context or its asset manager is null, or when keymap.xml
     * cannot be opened or parsed. attachKeyMap is still reset in those cases, because the reset
     * happens before the checks.
     */
    public static int[] getControllerKeyMap(Context context) {
        int[] keymap = new int[256];
        Arrays.fill(keymap, -1);
        // The field is neither final nor private, so it may have been set to null; recreate it
        // before filling so the writes below have an array.
        if (attachKeyMap == null) {
            attachKeyMap = new int[256];
        }
        Arrays.fill(attachKeyMap, -1);
        if (context == null) return keymap;

        AssetManager am = context.getAssets();
        if (am == null) return keymap;

        try {
            InputStream input = am.open("keymap.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element element = document.getDocumentElement();
            // Searches every descendant of the root element, not only its direct children; the
            // root itself is not matched.
            NodeList childList = element.getElementsByTagName("keymap");
            for (int j = 0; j < childList.getLength(); j++) {
                if (childList.item(j).getNodeType() != Node.ELEMENT_NODE) continue;

                Element keymapElement = (Element) childList.item(j);

                String pkgName = keymapElement.getAttribute("game_packagename");
                // A missing or different game_packagename is only logged, and the keymap entries
                // are still applied.
                if (pkgName == null || !TextUtils.equals(pkgName, context.getPackageName())) {
                    Log.e("brisato", "keymap package name is not consistent");
                }

                NodeList keylist = keymapElement.getChildNodes();
                for (int k = 0; k < keylist.getLength(); k++) {
                    if (keylist.item(k).getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if ("key".equals(keylist.item(k).getNodeName())) {
                        Element keyElement = (Element) keylist.item(k);
                        // For example, <key controllerkey="96">23</key> sets keymap[96] = 23.
                        // Non-numeric text, or a key with no child node, throws. The catch below
                        // then ends the whole parse, keeping the entries already written.
                        int ckey = Integer.parseInt(keyElement.getAttribute("controllerkey"));
                        int gkey = Integer.parseInt(keyElement.getFirstChild().getNodeValue());

                        // Both codes must lie in 0..255 to index and fit the table; out-of-range
                        // pairs are skipped without a log.
                        if (ckey < 256 && ckey >= 0 && gkey < 256 && gkey >= 0) {
                            keymap[ckey] = gkey;
                            GlobalLog.v("add game keymap: " + ckey + "->" + gkey);
                        }
                    }
                    else if ("attach".equals(keylist.item(k).getNodeName())) {
                        Element keyElement = (Element) keylist.item(k);
                        int ckey = Integer.parseInt(keyElement.getAttribute("controllerkey"));
                        int gkey = Integer.parseInt(keyElement.getFirstChild().getNodeValue());

                        if (ckey < 256 && ckey >= 0 && gkey < 256 && gkey >= 0) {
                            // Attach pairs go into the shared static array rather than the
                            // returned map.
                            attachKeyMap[ckey] = gkey;
                            GlobalLog.v("add game attach keymap: " + ckey + "->" + gkey);
                        }
                    }
                }

                // only the first keymap element is used
                break;
            }
        } catch (IOException e1) {
        } catch (Exception e) {
        }
        return keymap;
    }

    /**
     * Parses controller.xml the same way as getControllerKeyMap, but with no package check, no
     * attach handling and no logging. The search starts at the document node, so a root element
     * named keymap also matches here.
     */
    public static int[] getDefaultControllerKeyMap(Context context) {
        int[] keymap = new int[256];
        Arrays.fill(keymap, -1);
        if (context == null) return keymap;

        AssetManager am = context.getAssets();
        if (am == null) return keymap;

        try {
            InputStream input = am.open("controller.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            NodeList childList = document.getElementsByTagName("keymap");
            for (int j = 0; j < childList.getLength(); j++) {
                if (childList.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
                Element keymapElement = (Element) childList.item(j);
                NodeList keylist = keymapElement.getChildNodes();
                for (int k = 0; k < keylist.getLength(); k++) {
                    if (keylist.item(k).getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if ("key".equals(keylist.item(k).getNodeName())) {
                        Element keyElement = (Element) keylist.item(k);

                        int ckey = Integer.parseInt(keyElement.getAttribute("controllerkey"));
                        int gkey = Integer.parseInt(keyElement.getFirstChild().getNodeValue());

                        if (ckey < 256 && ckey >= 0 && gkey < 256 && gkey >= 0) {
                            keymap[ckey] = gkey;
                        }
                    }
                }

                // Only the first keymap element found is read.
                break;
            }
        } catch (IOException e1) {
        } catch (Exception e) {
        }
        return keymap;
    }

}
