/*
 * Shared compiled patterns for checking form input such as e-mail, phone, digits-only,
 * word-character and card-number fields, each one wrapped in a Validator.
 */
package com.bravenix.pmkino3.utils;

import com.bravenix.util.PMUtil;

import java.util.regex.Pattern;

public class Regex {

    public static final Validator E_MAIL =
            new Validator("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    public static final Validator PHONE =
            new Validator("(0\\d+(\\/|-|\\s)?\\d+)|(\\+\\d+\\s?[1-9]\\d+\\s?\\d+)");
    public static final Validator NUMBER = new Validator("\\d+");
    public static final Validator USERNAME = new Validator("\\w+");
    public static final Validator CINECARD = new Validator("(\\d+){6}");

    public static final class Validator {
        private final Pattern pattern;

        Validator(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        /**
         * Input that PMUtil.isNullOrEmpty flags is rejected before any matching. matches() is
         * used, so the whole sequence must fit the pattern, not just a part of it.
         */
        public boolean validate(CharSequence cs) {
            return !PMUtil.isNullOrEmpty(cs) && pattern.matcher(cs).matches();
        }
    }
}
