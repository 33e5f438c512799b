/*
 * Holds process-wide static state for the base package: the current locale, a logger and default
 * values that are built on first use, and the current Env together with listeners that hear when
 * it changes. Every member is static and the constructor is private, so all callers share one set
 * of values. Resources are read through the current Env. Replacing the Env notifies each listener
 * in the order they were added, then drops the default values so the next getDefaultValues call
 * builds fresh ones.
 */
package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.log.FRLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FRContext {


    /**
     * default locale
     */
    private static Locale locale = Locale.CHINA;
    private static FRLogger logger = null;

    private static DefaultValues defaultValues = null;

    private static Env env = null;

    /**
     * Raw list of EnvChangedListener objects; entries are never removed and duplicates are kept,
     * so a listener added twice is notified twice.
     */
    private static List EnvChangeListener_List = new ArrayList();

    private FRContext (){
    }

    /**
     * get default locale
     * @return Locale default locale
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * set default locale
     * @param locale
     */
    public static void setLocale(Locale locale) {
        // A null locale is ignored, so the previous locale stays in effect.
        if(locale == null)
        	return;
        FRContext.locale = locale;
    }

    public static void setLanguage(int lan) {
        // Codes 1 to 4 pick a fixed locale; any other code, including 0 or a negative one, falls
        // back to Locale.CHINA.
        switch(lan) {
            case 1:  locale = Locale.CHINA; break;
            case 2:  locale = Locale.US; break;
            case 3:  locale = Locale.JAPAN; break;
            case 4:  locale = Locale.TAIWAN; break;
            default: locale = Locale.CHINA;
        }
    }

    public static FRLogger getLogger () {
        // Created on the first call and reused by every later call.
        if (logger == null) {
            logger = new FRLogger();
        }

        return logger;
    }

    public static DefaultValues getDefaultValues() {
        if (defaultValues == null) {
            defaultValues = new DefaultValues();
        }
        return defaultValues;
    }

    public static void setDefaultValues(DefaultValues defaultValues) {
        FRContext.defaultValues = defaultValues;

    }

    public static InputStream getResourceStream(String source){
        InputStream res = null;
        // With no Env set, nothing is read and the method returns null.
        Env env = getCurrentEnv();
        if(env != null) {
            try{
                res = env.readResource(source);
                // Only a successful read is logged; the message text comes from Inter, so the
                // first logged read loads its resource bundle.
                if(res != null)
                    getLogger().info(Inter.getLocText("Load_Resource_File") + ":\"" + source + "\".");
            }catch(Exception e){
              // Any exception from the Env read is swallowed and reported as null, the same as a
              // missing resource.
              return null;
            }
        }
        return res;
    }

    /**
     * 获得 Env 。
     */
    public static Env getCurrentEnv(){
        return env;
    }
    /**
     * 设置 Env 。
     */
    public static void setCurrentEnv (Env en){
        env = en;
        // Listeners run after the new Env is stored, so they can already read it through
        // getCurrentEnv.
        for(int i = 0; i < EnvChangeListener_List.size(); i++) {
            ((EnvChangedListener)EnvChangeListener_List.get(i)).envChanged();
        }
        // Cleared after notification, so getDefaultValues builds a new instance on its next call.
        defaultValues = null;
    }

    public static void addEnvChangedListener (EnvChangedListener l){
       EnvChangeListener_List.add(l);
    }

    public interface EnvChangedListener {
        public void envChanged ();
    }

}
