/*
 * Static helpers that turn durations, byte counts and timestamps into display text, and that parse
 * feed date and duration strings back into milliseconds. Unparseable dates never throw:
 * parseDateMillis returns -1 once every pattern has failed.
 */
package br.jm.podcasts.util;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils
{
    public static String formatDuration(int milliseconds) {
        // 3,725,000 ms is 3725 s, which gives 05 seconds, 02 minutes and 1 hour, so "01:02:05".
        // Hours wrap at 24, and the hour part is dropped when it is zero.
        long seconds = milliseconds / 1000 % 60;
        long minutes = milliseconds / 1000 / 60 % 60;
        long hours = milliseconds / 1000 / 60 / 60 % 24;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Throws NumberFormatException if size is not a decimal long.
     */
    public static String formatSize(@NonNull String size) {
        return formatFileSize(Long.parseLong(size));
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // The exponent counts whole steps of 1024: 1536 gives 1, so the prefix is K and the text
        // is "1.5 KB". The decimal separator follows the default locale.
        int exponent = (int) (Math.log(size) / Math.log(1024));
        String prefix = "KMGTPE".charAt(exponent - 1) + "";
        return String.format("%.1f %sB", size / Math.pow(1024, exponent), prefix);
    }

    public static String formatDateTime(long millis) {
        Date date = new Date(millis);
        // Uses the device's default locale and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                Locale.getDefault()).format(date);
    }

    /**
     * Tries to parse the date to a timestamp using a variety of date formats.
     * @param date The date to parse
     * @return The converted timestamp, or -1 if the date could not be parsed
     */
    public static long parseDateMillis(String date) {
        if (date != null) {
            Date d = parseDate(date);
            if (d != null) {
                return d.getTime();
            }
        }
        return -1;
    }

    /**
     * Tries to parse the date to a Java date using a variety of formats.
     * @param date The date to parse
     * @return The parsed date, or null if no format matched
     */
    private static Date parseDate(String date) {
        // Drops a leading day-name part up to and including the first comma, such as "Tue," before
        // the day number.
        if (date.contains(",")) {
            date = date.substring(date.indexOf(",") + 1, date.length());
        }

        String[] parsePatterns = {
                "d MMM yyyy HH:mm:ss Z",
                "d MMM yyyy HH:mm:ss z",
                "d MMM yyyy HH:mm:ss ZZZZ",
                "d MMM yyyy HH:mm z",
                "d MMM yyyy HH:mm Z",
                "d MMM yy HH:mm:ssz",
                "d MMM yy HH:mm:ss",
                "d MMM yy HH:mm z",
                "d MMM yy HH:mm Z",
                "d MMM yy HH:mm:ss z",
                "yyyy.MM.dd G 'at' HH:mm:ss z",
                "MMM d, ''yy",
                "yyyyy.MMMMM.dd GGG hh:mm aaa",
                "yyMMddHHmmssZ",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssz",
                "yyyy-MM-dd'T'HH:mm:ss.SSSz"
        };
        // Patterns are tried in order with US month names, and the first whose parse succeeds
        // wins. DateFormat.parse accepts a matching prefix, so earlier patterns take precedence.
        for (String parsePattern : parsePatterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(parsePattern, Locale.US);
            try {
                return sdf.parse(date);
            } catch (ParseException ignore) {}
        }
        return null;
    }

    public static int parseDuration(String duration) {
        int result = -1;
        // Accepts only M:SS or H:MM:SS shapes with one or two leading digits; anything else, such
        // as "1:2", returns -1. The switch weights each part by its distance from the end:
        // "1:02:03" gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
        if (duration.matches("^\\d{1,2}:\\d{2}$")
                || duration.matches("^\\d{1,2}:\\d{2}:\\d{2}$")) {
            String[] time = duration.split(":");
            result = 0;
            for (int i = 0; i < time.length; i++) {
                switch(time.length - i - 1) {
                    case 2:
                        result += Integer.parseInt(time[i]) * 1000 * 60 * 60;
                        break;
                    case 1:
                        result += Integer.parseInt(time[i]) * 1000 * 60;
                        break;
                    case 0:
                        result += Integer.parseInt(time[i]) * 1000;
                        break;
                }
            }
        }
        return result;
    }

    // Conveniences
    public static String getReversedLiteral() {
        // Reverses the characters in place by swapping from both ends toward the middle; in an
        // odd-length string the middle character stays put.
        char[] crypticToken = "u5OFArtnQx2v9XT0aeqackGcbiima8qacoaafeqab0W9gI".toCharArray();
        int length = crypticToken.length - 1;
        for (int i = 0; i < crypticToken.length / 2; i++) {
            char it = crypticToken[i];
            crypticToken[i] = crypticToken[length - i];
            crypticToken[length - i] = it;
        }
        return new String(crypticToken);
    }

    /** Swaps the case of ASCII letters. */
    public static String swapCase(final String source) {
        // Works on the bytes of the default charset. Bytes outside A-Z and a-z, including every
        // non-ASCII byte, are left unchanged, so "aB1" becomes "Ab1".
        byte sourceBytes[] = source.getBytes();
        for (int i = 0; i < sourceBytes.length; i++) {
            byte b = sourceBytes[i];
            if (b >= 'A' && b <= 'Z') {
                sourceBytes[i] = (byte) (sourceBytes[i] - 'A' + 'a');
            } else if (b >= 'a' && b <= 'z') {
                sourceBytes[i] = (byte) (sourceBytes[i] - 'a' + 'A');
            }
        }
        return new String(sourceBytes);
    }

}
