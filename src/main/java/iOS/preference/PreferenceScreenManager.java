/*
 * Builds a tree of Preference objects from an XML resource, keeps it as the current screen, and
 * hands out the app's default-named private SharedPreferences. inflate reads the document
 * recursively: each element's tag names a class in the iOS.preference package, which is created
 * through its (Context, AttributeSet) constructor. PreferenceGroup elements read their child
 * elements into the group, and every created preference gets this manager attached once its
 * children are done. The root element must be a PreferenceScreen, and any parse or reflection
 * failure is rethrown as a RuntimeException.
 */
package iOS.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceScreenManager
{
    /*---------------------------------------------------------------------------------------------
     * Fields
     *-------------------------------------------------------------------------------------------*/
    private Context context;
    /**
     * Fetched on the first getSharedPreferences call and reused afterwards.
     */
    private SharedPreferences sharedPreferences;
    private PreferenceScreen screen;
    
    /*---------------------------------------------------------------------------------------------
     * Constructor
     *-------------------------------------------------------------------------------------------*/
    public PreferenceScreenManager(Context context)
    {
        this.context = context;
    }
    
    /*---------------------------------------------------------------------------------------------
     * Public interface
     *-------------------------------------------------------------------------------------------*/
    public void inflate(int resId)
    {
        // Replaces any earlier screen.
        screen = loadScreen(resId);
    }

    /*---------------------------------------------------------------------------------------------
     * Implementation
     *-------------------------------------------------------------------------------------------*/
    private PreferenceScreen loadScreen(int resId)
    {
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(resId);
        
        // skip the document start event
        try {
            // Leaves the parser on the root element, so parsePreference starts on a START_TAG and
            // can read its name.
            while (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
        try {
            // The cast throws ClassCastException if the root element is not a PreferenceScreen;
            // the finally block closes the parser in every case.
            return (PreferenceScreen)parsePreference(this, parser);
        } finally {
            parser.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Preference parsePreference(PreferenceScreenManager manager, XmlResourceParser parser)
    {
        String tag = parser.getName();
        Class<?> c = null;
        try {
            // Tags are simple class names resolved in this package; for example, a
            // PreferenceCategory element loads iOS.preference.PreferenceCategory.
            c = Class.forName("iOS.preference." + tag);
        } catch (ClassNotFoundException e) {
            c = null;
        }
        // A missing class and a class that is not a Preference end in the same Invalid tag error.
        if (c == null || !Preference.class.isAssignableFrom(c))
            throw new RuntimeException(new XmlPullParserException("Invalid tag "+tag));
        
        Constructor<? extends Preference> constructor = null;
        try {
            // getConstructor finds only public constructors, so each preference class needs a
            // public (Context, AttributeSet) constructor.
            constructor = (Constructor<? extends Preference>) c.getConstructor(Context.class, AttributeSet.class);
        } catch (SecurityException e) {
            constructor = null;
        } catch (NoSuchMethodException e) {
            constructor = null;
        }
        if (constructor == null)
            throw new RuntimeException(new XmlPullParserException("Invalid tag "+tag));
        
        Preference preference = null;
        try {
            // The parser itself is passed as the AttributeSet, exposing the current element's
            // attributes to the constructor. Any reflection failure, including an exception thrown
            // inside the constructor, becomes the same Invalid tag error.
            preference = constructor.newInstance(context, parser);
        } catch (IllegalArgumentException e) {
            preference = null;
        } catch (InstantiationException e) {
            preference = null;
        } catch (IllegalAccessException e) {
            preference = null;
        } catch (InvocationTargetException e) {
            preference = null;
        }
        if (preference == null)
            throw new RuntimeException(new XmlPullParserException("Invalid tag "+tag));
        
        // A non-group element must have no child elements, because the loop for leaves stops at
        // the first END_TAG it meets.
        if (preference instanceof PreferenceGroup) {
            try {
                PreferenceGroup group = (PreferenceGroup)preference;
                // nextTag skips whitespace and stops on the next start or end tag. Each START_TAG
                // is a child parsed recursively, and the group's own END_TAG ends the loop,
                // leaving the parser there for the caller.
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    Preference child = parsePreference(manager, parser);
                    group.addPreference(child);
                }
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // must consume END_TAG
            try {
                while (parser.nextTag() != XmlPullParser.END_TAG);
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        
        // Set only after the children are parsed, so it is not yet available inside preference
        // constructors or during addPreference.
        preference.manager = manager;
        return preference;
    }
    
    /*---------------------------------------------------------------------------------------------
     * Getters
     *-------------------------------------------------------------------------------------------*/
    public PreferenceScreen getScreen()
    {
        return screen;
    }
    
    public SharedPreferences getSharedPreferences()
    {
        // The file name is the package name plus _preferences, opened in private mode; for
        // example, package a.b gives a.b_preferences.
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(
                    getPreferencesName(context), getPreferencesMode());
        return sharedPreferences;
    }

    private static String getPreferencesName(Context context)
    {
        return context.getPackageName() + "_preferences";
    }
    
    private static int getPreferencesMode()
    {
        return Context.MODE_PRIVATE;
    }
    
    /*---------------------------------------------------------------------------------------------
     * Util
     *-------------------------------------------------------------------------------------------*/
    public Preference findPreference(CharSequence key)
    {
        // Returns null before inflate has run; otherwise the search is done by the screen.
        return screen == null ? null : screen.findPreference(key);
    }
}
