package com.bravenix.pmkino3.models;

import android.text.InputType;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A payment method offered by the cinema. Some need extra input from the user (fields) before
 * the payment link can be requested.
 */
@JsonObject
public class PaymentOption {

    public static final Comparator<PaymentOption> ALPHABETICALLY = (o1, o2) ->
            String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());

    /**
     * One required text input of a payment option; "type" is one of text, number, email, phone.
     * Fields are equal when their ids are.
     */
    @JsonObject
    public static class Field {

        @JsonField(name = "id")
        String id;
        @JsonField(name = "name")
        String name;
        @JsonField(name = "type")
        String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name != null ? name : "";
        }

        /**
         * android.text.InputType flags for the field's type.
         */
        public int getInputType() {
            if (type == null) return InputType.TYPE_CLASS_TEXT;
            switch (type) {
                case "number":
                    return InputType.TYPE_CLASS_NUMBER;
                case "email":
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                case "phone":
                    return InputType.TYPE_CLASS_PHONE;
                default:
                    return InputType.TYPE_CLASS_TEXT;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Field)) return false;
            Field field = (Field) o;
            return id != null ? id.equals(field.id) : field.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

    @JsonField(name = "id")
    String id;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "fields")
    List<Field> fields;

    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public boolean hasFields() {
        return fields != null && !fields.isEmpty();
    }

    public List<Field> getFields() {
        return fields != null ? fields : Collections.emptyList();
    }

    @Override
    public String toString() {
        return getName();
    }
}
