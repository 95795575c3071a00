/*
 * Holds one process-wide Jackson ObjectMapper, configured once in the static initializer, and
 * wraps its read and write calls. The static block registers JavaTimeModule with the fixed-pattern
 * LocalDate and LocalTime handlers before any method can run. Each wrapper logs an IOException and
 * returns null instead of throwing, so callers must check for null.
 */
package com.evlavel.helper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonObjectMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonObjectMapper.class);

    /**
     * getMapper hands out this same instance, so configuration changes made through it affect
     * every helper here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        JavaTimeModule timeModule = new JavaTimeModule();
        timeModule.addDeserializer(LocalTime.class, new JsonCustomSerializers.LocalTimeDeserializer());
        timeModule.addSerializer(LocalTime.class, new JsonCustomSerializers.LocalTimeSerializer());
        timeModule.addDeserializer(LocalDate.class, new JsonCustomSerializers.LocalDateDeserializer());
        timeModule.addSerializer(LocalDate.class, new JsonCustomSerializers.LocalDateSerializer());

        MAPPER.registerModule(timeModule);

        // With this off, java.time values handled by the module are written as ISO text rather
        // than numeric timestamps.
        MAPPER.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static String writeValueAsString(Object value) {
        String ret = null;
        try {
            ret = MAPPER.writeValueAsString(value);
        } catch (IOException ex) {
            LOGGER.error("Error when serializing JSON", ex);
        }
        return ret;
    }

    public static byte[] writeValueAsBytes(Object value) {
        byte[] ret = null;
        try {
            ret = MAPPER.writeValueAsBytes(value);
        } catch (IOException ex) {
            LOGGER.error("Error when serializing JSON", ex);
        }
        return ret;
    }

    public static <T> T readValueFromString(String content, Class<T> valueType) {
        T ret = null;
        try {
            ret = MAPPER.readValue(content, valueType);
        } catch (IOException ex) {
            LOGGER.error("Error when de-serializing JSON", ex);
        }
        return ret;
    }

    /**
     * TypeReference overload for generic targets such as List<Foo>, which a Class argument cannot
     * express.
     */
    public static <T> T readValueFromString(String content, TypeReference<T> valueTypeRef) {
        T ret = null;
        try {
            ret = MAPPER.readValue(content, valueTypeRef);
        } catch (IOException ex) {
            LOGGER.error("Error when de-serializing JSON", ex);
        }
        return ret;
    }

    public static String writeValueAsFormattedString(Object value) {
        String ret = null;
        try {
            // Same mapper with an indenting printer, giving multi-line output; failures also
            // return null.
            ret = MAPPER.writer().withDefaultPrettyPrinter().writeValueAsString(value);
        } catch (IOException ex) {
            LOGGER.error("Error when serializing JSON", ex);
        }
        return ret;
    }

}
