/*
 * Maps the nested translation reply onto three classes, one per JSON level, so a caller reaches a
 * text through getData, then getTranslations, then getTranslatedText.
 */
package com.elvirio.studio.interact.entity;

import java.util.List;

/**
 * Google Translate v2 answer: {"data":{"translations":[{"translatedText":...}]}}.
 */
public class TranslationInfo {

    private TranslationResult data;

    public TranslationResult getData() {
        return data;
    }

    public static class TranslationResult {
        private List<TranslationData> translations;

        /**
         * Null when the reply holds no translations key.
         */
        public List<TranslationData> getTranslations() {
            return translations;
        }
    }

    public static class TranslationData {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
