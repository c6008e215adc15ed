/*
 * Describes a selectable language by its localized display name, its code on the GTran side and
 * its Android locale code. getAvailableLanguages builds the fixed list anew on each call, reading
 * the display names from string resources through the Context, and both lookup methods scan that
 * list by GTran code. As an ISiaCellModel it shows only its name and never filters anything out.
 */
package com.pelnonix.schoolinfocore.model.local;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class LanguageModel implements ISiaCellModel {
    /**
     * Only the name is final; the two codes have no setters, so after construction they are
     * changed only from inside this class.
     */
    private final String name;
    private String gTranAbbreviation;
    private String androidLanguageCode;

    public String getGTranAbbreviation() {
        return gTranAbbreviation;
    }

    public String getAndroidLanguageCode() {
        return androidLanguageCode;
    }

    public String getName() {
        return this.name;
    }

    public LanguageModel(String name, String gTranAbbreviation, String androidLanguageCode) {
        this.name = name;
        this.gTranAbbreviation = gTranAbbreviation;
        this.androidLanguageCode = androidLanguageCode;
    }

    /**
     * Builds a new list on every call, so each caller gets its own copy; the order is English,
     * Spanish, French, then the other 34 languages alphabetically by English name, 37 entries in
     * all.
     */
    public static List<LanguageModel> getAvailableLanguages(Context context) {
        List<LanguageModel> languageList = new ArrayList<>();
        languageList.add(new LanguageModel(context.getString(R.string.English), "en", "en")); // ensure that English is the first item
        languageList.add(new LanguageModel(context.getString(R.string.Spanish_Latin_America), "es", "es"));
        languageList.add(new LanguageModel(context.getString(R.string.French_Canada), "fr", "fr"));
        languageList.add(new LanguageModel(context.getString(R.string.Afrikaans), "af", "af"));
        languageList.add(new LanguageModel(context.getString(R.string.Albanian), "sq", "sq"));
        languageList.add(new LanguageModel(context.getString(R.string.Arabic), "ar", "ar"));
        languageList.add(new LanguageModel(context.getString(R.string.Bengali), "bn", "bn"));
        // Besides Hmong, this is the only entry whose two codes differ: "zh-CN" on the GTran side
        // and "zh" for Android.
        languageList.add(new LanguageModel(context.getString(R.string.Chinese), "zh-CN", "zh"));
        languageList.add(new LanguageModel(context.getString(R.string.Dutch), "nl", "nl"));
        languageList.add(new LanguageModel(context.getString(R.string.Filipino), "tl", "tl"));
        languageList.add(new LanguageModel(context.getString(R.string.German), "de", "de"));
        languageList.add(new LanguageModel(context.getString(R.string.Haitian_Creole), "ht", "ht"));
        languageList.add(new LanguageModel(context.getString(R.string.Hebrew), "iw", "iw"));
        languageList.add(new LanguageModel(context.getString(R.string.Hindi), "hi", "hi"));
        languageList.add(new LanguageModel(context.getString(R.string.Hmong), "hmn", "lo")); // GTran uses "hmn", Android uses "lo"
        languageList.add(new LanguageModel(context.getString(R.string.Hungarian), "hu", "hu"));
        languageList.add(new LanguageModel(context.getString(R.string.Italian), "it", "it"));
        languageList.add(new LanguageModel(context.getString(R.string.Japanese), "ja", "ja"));
        languageList.add(new LanguageModel(context.getString(R.string.Korean), "ko", "ko"));
        languageList.add(new LanguageModel(context.getString(R.string.Malay), "ms", "ms"));
        languageList.add(new LanguageModel(context.getString(R.string.Marathi), "mr", "mr"));
        languageList.add(new LanguageModel(context.getString(R.string.Nepali), "ne", "ne"));
        languageList.add(new LanguageModel(context.getString(R.string.Persian), "fa", "fa"));
        languageList.add(new LanguageModel(context.getString(R.string.Polish), "pl", "pl"));
        languageList.add(new LanguageModel(context.getString(R.string.Portuguese), "pt", "pt"));
        languageList.add(new LanguageModel(context.getString(R.string.Punjabi), "pa", "pa"));
        languageList.add(new LanguageModel(context.getString(R.string.Russian), "ru", "ru"));
        languageList.add(new LanguageModel(context.getString(R.string.Sesotho), "st", "st"));
        languageList.add(new LanguageModel(context.getString(R.string.Slovak), "sk", "sk"));
        languageList.add(new LanguageModel(context.getString(R.string.Somali), "so", "so"));
        languageList.add(new LanguageModel(context.getString(R.string.Swahili), "sw", "sw"));
        languageList.add(new LanguageModel(context.getString(R.string.Tamil), "ta", "ta"));
        languageList.add(new LanguageModel(context.getString(R.string.Telugu), "te", "te"));
        languageList.add(new LanguageModel(context.getString(R.string.Turkish), "tr", "tr"));
        languageList.add(new LanguageModel(context.getString(R.string.Urdu), "ur", "ur"));
        languageList.add(new LanguageModel(context.getString(R.string.Vietnamese), "vi", "vi"));
        languageList.add(new LanguageModel(context.getString(R.string.Zulu), "zu", "zu"));
        return languageList;
    }

    /**
     * Rebuilds the list and returns the Android code of the first entry whose GTran code equals
     * gTranCode exactly; for example "zh-CN" gives "zh" and "hmn" gives "lo", while "zh" or
     * "ZH-CN" give null. Null input returns null before the context is used.
     */
    public static String getAndroidCodeByGTranCode(Context context, String gTranCode) {
        if (gTranCode == null) return null;
        List<LanguageModel> languages = getAvailableLanguages(context);
        for (LanguageModel l : languages) {
            if (gTranCode.equals(l.getGTranAbbreviation()))
                return l.getAndroidLanguageCode();
        }
        return null;
    }

    /**
     * Same scan as getAndroidCodeByGTranCode, but it only reports whether a match exists; a
     * Context is still needed because building the list reads display names from resources.
     */
    public static boolean isSupported(Context context, String gTranCode) {
        if (gTranCode == null) return false;
        List<LanguageModel> languages = getAvailableLanguages(context);
        for (LanguageModel l : languages) {
            if (gTranCode.equals(l.getGTranAbbreviation()))
                return true;
        }
        return false;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        // The cell shows the display name only; neither code appears.
        cell.setBodyText(name, 1);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return true; // no filtering
    }
}
