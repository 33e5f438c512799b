package com.fr.web.platform;

/**
 * Texts the platform's settings pages answer with.
 */
public class PlatformConstants {

    private PlatformConstants() {
    }

    /**
     * Answers of a successful action.
     */
    public static class Success {
        /**
         * Answered when settings were saved.
         */
        public static final String DATA_SAVE_INFO = "Data Saved Successfully";

        /**
         * Private, so this holder of constants is never made.
         */
        private Success() {
        }
    }
}
