/*
 * Converts between java.time, java.util.Date, java.sql.Timestamp and epoch values, building
 * results in UTC unless a zone is passed in. ISO strings go through parseIsoDateTime and are then
 * shifted into a caller-given zone to read a local date or time. The range checks likewise move an
 * instant into a zone before comparing local values. MIN_DATE_TIME and MAX_DATE_TIME serve as
 * sentinel bounds for the isMin/isMax and getMin/getMax methods.
 */
package com.evlavel.helper.helpers;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateHelper {

    /**
     * Sentinels are compared by instant through isEqual, so the same moment expressed in another
     * zone still counts as the minimum or maximum.
     */
    public static final ZonedDateTime MIN_DATE_TIME = ZonedDateTime.of(1970, 1, 1, 0, 0, 0, 0, Zone.getUTC());
    public static final ZonedDateTime MAX_DATE_TIME = ZonedDateTime.of(9999, 1, 1, 0, 0, 0, 0, Zone.getUTC());

    public static ZonedDateTime now() {
        return ZonedDateTime.now(Zone.getUTC());
    }

    public static long nowMillis() {
       return ZonedDateTime.now(Zone.getUTC()).toInstant().toEpochMilli();
    }

    public static Date dateNow() {
        return Date.from(DateHelper.now().toInstant());
    }

    public static ZonedDateTime toDateTime(Date date) {
        if (date == null) return null;
        return ZonedDateTime.ofInstant(date.toInstant(), Zone.getUTC());
    }

    public static LocalDate isoStringToLocalDate(String isoString, String zoneId) {
        ZonedDateTime zd = parseIsoDateTime(isoString);
        // The zone shift can change the calendar day: an instant at 23:30 UTC read in Asia/Tokyo
        // (UTC+9) gives the next day, and isoStringToLocalTime would give 08:30.
        return zd.withZoneSameInstant(ZoneId.of(zoneId)).toLocalDate();
    }

    public static LocalTime isoStringToLocalTime(String isoString, String zoneId) {
        ZonedDateTime zd = parseIsoDateTime(isoString);
        return zd.withZoneSameInstant(ZoneId.of(zoneId)).toLocalTime();
    }

    public static LocalTime isoStringToLocalTimeWithoutSeconds(String isoString, String zoneId) {
        ZonedDateTime zd = parseIsoDateTime(isoString);
        // Nanos and seconds are cleared before the zone shift, so 10:15:42.5 becomes 10:15:00 in
        // the parsed offset.
        zd = zd.minusNanos(zd.getNano());
        zd = zd.minusSeconds(zd.getSecond());
        return zd.withZoneSameInstant(ZoneId.of(zoneId)).toLocalTime();
    }

    public static LocalTime isoStringToLocalTimeWithMaxSeconds(String isoString, String zoneId) {
        ZonedDateTime zd = parseIsoDateTime(isoString);
        zd = zd.minusNanos(zd.getNano());
        zd = zd.minusSeconds(zd.getSecond());
        // Adding 59 seconds to the truncated value gives the last whole second of the minute:
        // 10:15:42.5 becomes 10:15:59, with nanos left at zero.
        zd = zd.plusSeconds(59);
        return zd.withZoneSameInstant(ZoneId.of(zoneId)).toLocalTime();
    }

    public static Date toDate(ZonedDateTime dateTime) {
        if (dateTime == null) return null;
        return Date.from(dateTime.toInstant());
    }

    public static Date fromMillisToData(long millis) {
        return toDate(ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), Zone.getUTC()));
    }

    public static ZonedDateTime fromMillis(long millis) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), Zone.getUTC());
    }

    public static long toMillis(ZonedDateTime dateTime) {
        return dateTime.toInstant().toEpochMilli();
    }

    public static ZonedDateTime parseIsoDateTime(String isoDateTime) {
        // ISO_DATE_TIME takes an offset and an optional bracketed region such as
        // "+09:00[Asia/Tokyo]"; text with no offset or zone cannot form a ZonedDateTime and throws
        // DateTimeParseException.
        return ZonedDateTime.parse(isoDateTime, DateTimeFormatter.ISO_DATE_TIME);
    }

    public static String toIsoDateTimeString(ZonedDateTime dateTime) {
        // ISO_INSTANT always prints in UTC with a trailing Z, so a value at 09:00 in +09:00 is
        // written as 00:00:00Z and the original zone is not kept.
        return dateTime.format(DateTimeFormatter.ISO_INSTANT);
    }

    public final static class Zone {
        private Zone() {
        }

        public static ZoneId getUTC() {
            return ZoneId.of("UTC");
        }

        public static ZoneId getAsiaSingapore() {
            return ZoneId.of("Asia/Singapore");
        }

        public static ZoneId getAsiaTokyo() {
            return ZoneId.of("Asia/Tokyo");
        }

        public static ZoneId getHongkong() {
            return ZoneId.of("Hongkong");
        }

        public static ZoneId getJapan() {
            return ZoneId.of("Japan");
        }

        public static ZoneId getEuropeLondon() {
            return ZoneId.of("Europe/London");
        }

        public static ZoneId getEuropeBerlin() {
            return ZoneId.of("Europe/Berlin");
        }

        public static ZoneId getAsiaJerusalem() { return ZoneId.of("Asia/Jerusalem"); }
    }

    public static boolean isMaxDateTime(ZonedDateTime dateTime){
        return dateTime.isEqual(MAX_DATE_TIME);
    }

    public static boolean isMinDateTime(ZonedDateTime dateTime){
        return dateTime.isEqual(MIN_DATE_TIME);
    }

    public static Date getMinDateTime(){
        return toDate(MIN_DATE_TIME);
    }

    public static Date getMaxDateTime(){
        return toDate(MAX_DATE_TIME);
    }

    public static DayOfWeek getDayOfWeek(ZonedDateTime dateTime, ZoneId timeZone){
        return dateTime.withZoneSameInstant(timeZone).getDayOfWeek();
    }

    public static boolean isDateBetween(ZonedDateTime dateTime, LocalDate localFrom, LocalDate localTo, ZoneId timeZone){
        LocalDate localDate = dateTime.withZoneSameInstant(timeZone).toLocalDate();
        // Both bounds are inclusive and are compared as calendar dates in timeZone, not in the
        // zone of dateTime.
        return (localDate.isEqual(localFrom) || localDate.isAfter(localFrom)) && (localDate.isEqual(localTo) || localDate.isBefore(localTo));
    }

    public static boolean isTimeBetween(ZonedDateTime dateTime, LocalTime localFrom, LocalTime localTo, ZoneId timeZone){
        LocalTime localTime = dateTime.withZoneSameInstant(timeZone).toLocalTime();

        // A window whose end is before its start wraps past midnight: for 22:00 to 06:00, both
        // 23:00 and 05:00 match while 12:00 does not. Otherwise both ends are inclusive, so equal
        // bounds match only that exact time.
        if(localTo.isBefore(localFrom)){
            return localTime.equals(localFrom) || localTime.isAfter(localFrom) || localTime.equals(localTo) || localTime.isBefore(localTo);
        }else{
            return (localTime.equals(localFrom) || localTime.isAfter(localFrom)) && (localTime.equals(localTo) || localTime.isBefore(localTo));
        }
    }

    public static ZonedDateTime getServerTime(){
        return fromMillis(System.currentTimeMillis());
    }

    public static ZoneId getTimeZone(String timeZone){
        // A null name falls back to UTC; an unknown name makes ZoneId.of throw.
        if(null == timeZone){
            return Zone.getUTC();
        }
        return ZoneId.of(timeZone);
    }

    public static Timestamp toTimestamp(ZonedDateTime dateTime) {
        if (dateTime == null) return null;
        // getEpochSecond drops the fraction, so the Timestamp holds whole seconds: 12.345 s after
        // the epoch becomes 12000 ms.
        return new Timestamp(dateTime.toInstant().getEpochSecond() * 1000);
    }

    public static ZonedDateTime toDateTime(Timestamp timestamp) {
        if (timestamp == null) return null;
        return ZonedDateTime.ofInstant(timestamp.toInstant(), Zone.getUTC());
    }

    public static byte[] toUnixTimestamp(ZonedDateTime zonedDateTime){
        // Seconds since the epoch as a 4-byte big-endian value: unixTime 0x01020304 gives {1, 2,
        // 3, 4}.
        final int unixTime = (int)(zonedDateTime.toInstant().toEpochMilli() / 1000);
        return new byte[]{(byte)(unixTime >> 24),(byte)(unixTime >> 16),(byte)(unixTime >> 8),(byte)unixTime};
    }

    public static byte[] getUnixTimestamp(){
        final int unixTime = (int)(System.currentTimeMillis() / 1000);
        return new byte[]{(byte)(unixTime >> 24),(byte)(unixTime >> 16),(byte)(unixTime >> 8),(byte)unixTime};
    }

    public static ZonedDateTime toZonedDateTimeFromUnixSeconds(long unixTime){
      return ZonedDateTime.ofInstant(Instant.ofEpochSecond(unixTime), getUTC());
    }

    public static ZoneId getUTC() {
        return ZoneId.of("UTC");
    }

    public static ZoneId getZoneId() {
        // Unlike the rest of the class, this reads the JVM default zone rather than UTC.
        return ZonedDateTime.now().getZone();
    }

    public static boolean areEqual(ZonedDateTime... dates) {
        // Each date is compared with the first by instant, so the same moment in different zones
        // counts as equal. A null array gives false, and at least one date is required because
        // dates[0] throws on an empty array.
        if (dates == null) return false;

        ZonedDateTime firstDate = dates[0];

        for (ZonedDateTime dateTime : dates) {
            if (!firstDate.isEqual(dateTime)) {
                return false;
            }
        }
        return true;
    }
}
