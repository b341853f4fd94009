package com.bravenix.pmkino3.utils;

import com.annimon.stream.function.Function;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.bravenix.pmkino3.models.AlertType;
import com.bravenix.pmkino3.models.CartItemType;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.PerformanceType;
import com.bravenix.pmkino3.models.VoucherType;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * LoganSquare entry points. The date and time converters are registered before the first use.
 */
public final class Json {

    private static boolean convertersRegistered = false;

    static {
        registerTypeConverters();
    }

    /**
     * Registers the converters for the threetenbp types and the enums; later calls do nothing. ZonedDateTime
     * travels as epoch seconds and is read in the device zone, LocalDate as "yyyy-MM-dd",
     * LocalTime as "HH:mm" and LocalDateTime as "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static synchronized void registerTypeConverters() {
        if (convertersRegistered) return;
        LoganSquare.registerTypeConverter(ZonedDateTime.class, new NullSafeConverter<ZonedDateTime>() {
            @Override
            ZonedDateTime read(JsonParser parser) throws IOException {
                return Instant.ofEpochSecond(parser.getValueAsLong()).atZone(ZoneId.systemDefault());
            }

            @Override
            void write(ZonedDateTime value, JsonGenerator generator) throws IOException {
                generator.writeNumber(value.toEpochSecond());
            }
        });
        // Reading uses the lenient ISO parsers, so "20:15" and "20:15:00" are both accepted.
        final DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm");
        final DateTimeFormatter dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LoganSquare.registerTypeConverter(LocalDate.class,
                new TextConverter<>(LocalDate::parse, d -> d.format(DateTimeFormatter.ISO_LOCAL_DATE)));
        LoganSquare.registerTypeConverter(LocalTime.class,
                new TextConverter<>(LocalTime::parse, t -> t.format(time)));
        LoganSquare.registerTypeConverter(LocalDateTime.class,
                new TextConverter<>(LocalDateTime::parse, t -> t.format(dateTime)));
        // LoganSquare has no converter of its own for enums: they travel by constant name.
        registerEnum(AlertType.class);
        registerEnum(CartItemType.class);
        registerEnum(CartType.class);
        registerEnum(PerformanceType.class);
        registerEnum(VoucherType.class);
        convertersRegistered = true;
    }

    private static <E extends Enum<E>> void registerEnum(Class<E> type) {
        LoganSquare.registerTypeConverter(type, new TextConverter<>(name -> Enum.valueOf(type, name), Enum::name));
    }

    /**
     * Parse failures are rethrown unchecked, so this can be used inside lambdas.
     */
    public static <T> T from(String json, Class<T> cls) {
        try {
            return LoganSquare.parse(json, cls);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not parse JSON as " + cls.getSimpleName(), e);
        }
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static <T> T from(InputStream stream, Class<T> cls) throws IOException {
        try (InputStream in = stream) {
            return LoganSquare.parse(in, cls);
        }
    }

    /**
     * Serialises with the mapper of the object's runtime class.
     */
    public static String to(Object object) {
        try {
            return LoganSquare.serialize(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not serialize " + object.getClass().getSimpleName(), e);
        }
    }

    /** JSON null maps to a null value in both directions. */
    private abstract static class NullSafeConverter<T> implements TypeConverter<T> {

        abstract T read(JsonParser parser) throws IOException;

        abstract void write(T value, JsonGenerator generator) throws IOException;

        @Override
        public T parse(JsonParser parser) throws IOException {
            return parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : read(parser);
        }

        @Override
        public void serialize(T value, String fieldName, boolean writeFieldNameForObject, JsonGenerator generator) throws IOException {
            if (writeFieldNameForObject) generator.writeFieldName(fieldName);
            if (value == null) generator.writeNull();
            else write(value, generator);
        }
    }

    /** A string value; an empty string reads as null. */
    private static final class TextConverter<T> extends NullSafeConverter<T> {
        private final Function<String, T> parse;
        private final Function<T, String> format;

        TextConverter(Function<String, T> parse, Function<T, String> format) {
            this.parse = parse;
            this.format = format;
        }

        @Override
        T read(JsonParser parser) throws IOException {
            final String text = parser.getValueAsString();
            return text == null || text.isEmpty() ? null : parse.apply(text);
        }

        @Override
        void write(T value, JsonGenerator generator) throws IOException {
            generator.writeString(format.apply(value));
        }
    }
}
