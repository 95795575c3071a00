/*
 * Provides Jackson serializer and deserializer pairs that write java.time values as plain JSON
 * strings and read them back. LocalDate, LocalTime and MonthDay use fixed patterns, Duration uses
 * ISO-8601 text, and Month and DayOfWeek use lowercase enum names. The pattern-based deserializers
 * and the Duration deserializer log a parse failure through the shared LOGGER and return null.
 * Month and DayOfWeek return null for any text that is not all lowercase. JsonObjectMapper
 * registers the LocalDate and LocalTime pairs on its module.
 */
package com.evlavel.helper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Month;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonCustomSerializers {

    /**
     * Shared by all nested classes, so every parse failure is logged under JsonCustomSerializers.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonCustomSerializers.class);

    public static class LocalDateDeserializer extends JsonDeserializer<LocalDate> {

        /**
         * Four-digit year with two-digit month and day; it matches LocalDateSerializer's pattern,
         * so written values read back unchanged.
         */
        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        @Override
        public LocalDate deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
            try {
                // The whole token must match the pattern: a single-digit month or trailing time
                // text makes parse throw DateTimeParseException.
                return LocalDate.parse(jp.getText(), DATE_TIME_FORMATTER);
            } catch (IllegalArgumentException | DateTimeParseException e) {
                LOGGER.error("Excpetion", e);
                return null;
            }
        }
    }

    public static class LocalDateSerializer extends JsonSerializer<LocalDate> {

        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        @Override
        public void serialize(LocalDate t, JsonGenerator jg, SerializerProvider sp) throws IOException {
            jg.writeString(DATE_TIME_FORMATTER.format(t));
        }
    }


    public static class LocalTimeDeserializer extends JsonDeserializer<LocalTime> {
        /**
         * Two-digit 24-hour clock with seconds required: "08:05:00" parses, while "08:05" and
         * "8:05:00" throw and yield null.
         */
        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

        @Override
        public LocalTime deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
            try {
                return LocalTime.parse(jp.getText(), DATE_TIME_FORMATTER);
            } catch (IllegalArgumentException | DateTimeParseException e) {
                LOGGER.error("Excpetion", e);
                return null;
            }
        }
    }

    public static class LocalTimeSerializer extends JsonSerializer<LocalTime> {

        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

        @Override
        public void serialize(LocalTime t, JsonGenerator jg, SerializerProvider sp) throws IOException {
            // The pattern prints no fraction, so 08:05:00.750 is written as "08:05:00" and reads
            // back without its sub-second part.
            jg.writeString(DATE_TIME_FORMATTER.format(t));
        }
    }

    public static class MonthDayDeserializer extends JsonDeserializer<MonthDay> {

        /**
         * Month and day only, with no year; a month outside 01-12 fails parsing and yields null.
         */
        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("MM-dd");

        @Override
        public MonthDay deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
            try {
                return MonthDay.parse(jp.getText(), DATE_TIME_FORMATTER);
            } catch (IllegalArgumentException | DateTimeParseException e) {
                LOGGER.error("Excpetion", e);
                return null;
            }
        }
    }

    public static class MonthDaySerializer extends JsonSerializer<MonthDay> {

        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("MM-dd");

        @Override
        public void serialize(MonthDay t, JsonGenerator jg, SerializerProvider sp) throws IOException {
            jg.writeString(DATE_TIME_FORMATTER.format(t));
        }
    }

    public static class MonthDeserializer extends JsonDeserializer<Month> {
        @Override
        public Month deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
            String monthString = jp.getText();
            // Only text that is already lowercase is accepted: "march" becomes MARCH, while
            // "March" or "MARCH" gives null. Lowercase text that names no month, such as "marc",
            // makes valueOf throw IllegalArgumentException, which is not caught here.
            if (monthString.equals(monthString.toLowerCase()))
                return Month.valueOf(monthString.toUpperCase());

            return null;
        }
    }

    public static class MonthSerializer extends JsonSerializer<Month> {
        @Override
        public void serialize(Month t, JsonGenerator jg, SerializerProvider sp) throws IOException {
            // Writes the lowercase name, the only form MonthDeserializer accepts, so MARCH
            // round-trips as "march".
            jg.writeString(t.name().toLowerCase());
        }
    }


    public static class DurationDeserializer extends JsonDeserializer<Duration> {
        @Override
        public Duration deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
            try {
                // Expects ISO-8601 duration text such as "PT1H30M"; anything else is logged and
                // yields null.
                return Duration.parse(jp.getText());
            } catch (IllegalArgumentException | DateTimeParseException e) {
                LOGGER.error("Excpetion", e);
                return null;
            }
        }
    }

    public static class DurationSerializer extends JsonSerializer<Duration> {
        @Override
        public void serialize(Duration t, JsonGenerator jg, SerializerProvider sp) throws IOException {
            // Duration.toString gives the same ISO-8601 form, so 90 minutes becomes "PT1H30M",
            // which DurationDeserializer reads back.
            jg.writeString(t.toString());
        }
    }

    public static class DayOfWeekDeserializer extends JsonDeserializer<DayOfWeek> {
        @Override
        public DayOfWeek deserialize(JsonParser jp, DeserializationContext dc) throws IOException {

            String dayOfWeekString = jp.getText();
            // Same rule as MonthDeserializer: "monday" maps to MONDAY, mixed or upper case gives
            // null, and an unknown lowercase name throws IllegalArgumentException.
            if (dayOfWeekString.equals(dayOfWeekString.toLowerCase()))
            return DayOfWeek.valueOf(dayOfWeekString.toUpperCase());

            return null;
        }
    }

    public static class DayOfWeekSerializer extends JsonSerializer<DayOfWeek> {

        @Override
        public void serialize(DayOfWeek dayOfWeek, JsonGenerator jg, SerializerProvider sp) throws IOException {
            jg.writeString(dayOfWeek.name().toLowerCase());
        }
    }

}
