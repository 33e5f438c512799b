/*
 * Loads a localised message bundle once, for the locale FRContext holds when this class is first
 * used, and looks up texts by key. If loading fails, the error is logged and a fallback bundle
 * returns each key as its own text.
 */
package com.fr.base;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class Inter {

    private static ResourceBundle fr;

    static {

        // Read only once, when the class loads, so a later setLocale does not change the texts.
        Locale locale = FRContext.getLocale();

        try {
            fr = ResourceBundle.getBundle("com/fr/base/locale/fr", locale);
            fr = ResourceBundle.getBundle("com/fr/base/locale/fr", locale, Inter.class.getClassLoader());
        } catch (Throwable e) {
            // 读取失败时只记录错误，并以键本身作为文本
            FRContext.getLogger().error(e.getMessage(), e);
            fr = new ResourceBundle() {
                protected Object handleGetObject(String key) {
                    return key;
                }

                public Enumeration getKeys() {
                    return new Enumeration() {
                        public boolean hasMoreElements() {
                            return false;
                        }

                        public Object nextElement() {
                            return null;
                        }
                    };
                }
            };
        }
    }

    public static String getLocText(String key) {

        // With the fallback bundle the key itself comes back; with a loaded bundle, a missing key
        // throws MissingResourceException.
        return fr.getString(key);
    }
}
