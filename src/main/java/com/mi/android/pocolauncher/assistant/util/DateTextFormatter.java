/*
 * Builds a localized date and time string for a timestamp. It expands a pattern resource,
 * replacing each 'D', 'T' and 'W' with a date, time or weekday format resource and copying every
 * other character, then lets a pooled CalendarCompat format the expanded pattern. Both methods
 * borrow a calendar from calendarPool and hand it back afterwards, and formatDateTime also borrows
 * two StringBuilders from the shared pool.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.mi.android.globallaunches.commonlib.util.Pools;
import com.mi.android.pocolauncher.assistant.R;

public final class DateTextFormatter {

    /**
     * Pool of CalendarCompat objects made by the Manager's createInstance. Each acquire below is
     * followed, on the normal path, by a release once formatting is done, so one calendar is
     * reused across calls.
     */
    private static final Pools.Pool<CalendarCompat> calendarPool = Pools.createPool(new Pools.Manager() {
        @Override
        public final Object createInstance() {
            return new CalendarCompat();
        }
    }, 1);

    /**
     * Expands R.string.ms_fmt_date into a format pattern and formats currentTimeMillis with it.
     * The flags are fixed per call: only the 12/24-hour choice depends on the device setting. The
     * 0x100 and 0x80 bits are always set, while 0x200, 0x8000, 0x1000, 0x2000 and 0x4000 never
     * are, so 'D' always resolves to ms_fmt_date_long_month_day and 'W' to ms_fmt_weekday_long.
     */
    public static String formatDateTime(Context context, long currentTimeMillis) {
        // Output buffer for CalendarCompat.format; it goes back to the pool only after toString
        // has copied its contents.
        StringBuilder stringBuilder = Pools.stringBuilderPool().acquire();

        // 0x180: month and day; 16 marks the 12-hour clock, 32 the 24-hour clock
        int flags = (DateFormat.is24HourFormat(context) ? 32 : 16) | 0x180;
        // Locale-specific pattern whose 'D', 'T' and 'W' are placeholders for the resources chosen
        // in the switch below, not date fields.
        String dateFormat = context.getString(R.string.ms_fmt_date);
        int length = dateFormat.length();

        // Second pooled builder, holding the pattern after placeholder expansion.
        StringBuilder fmtBuf = Pools.stringBuilderPool().acquire();
        CalendarCompat instance = calendarPool.acquire();
        // The calendar is pooled and reused, so its zone and its time are set on every call before
        // it is used.
        instance.setTimeZone(null);
        instance.setTimeInMillis(currentTimeMillis);
        for (int i = 0; i < length; i++) {
            char charAt = dateFormat.charAt(i);
            switch (charAt) {
                // The date resource is chosen in three tiers: numeric (0x8000) before short
                // (0x1000) before long. Within a tier, the choice depends on which of 0x200, 0x100
                // and 0x80 are set. Every tier throws IllegalArgumentException when none of those
                // three is set. With only 0x100 and 0x80, as here, the long tier gives
                // ms_fmt_date_long_month_day.
                case 'D':
                    int resId;
                    // numeric
                    if ((flags & 0x8000) == 0x8000) {
                        if ((flags & 0x200) == 0x200) {
                            if ((flags & 0x100) == 0x100) {
                                if ((flags & 0x80) == 0x80) {
                                    resId = R.string.ms_fmt_date_numeric_year_month_day;
                                } else {
                                    resId = R.string.ms_fmt_date_numeric_year_month;
                                }
                            } else {
                                resId = R.string.ms_fmt_date_numeric_year;
                            }
                        } else if ((flags & 0x100) == 0x100) {
                            if ((flags & 0x80) == 0x80) {
                                resId = R.string.ms_fmt_date_numeric_month_day;
                            } else {
                                resId = R.string.ms_fmt_date_numeric_month;
                            }
                        } else if ((flags & 0x80) == 0x80) {
                            resId = R.string.ms_fmt_date_numeric_day;
                        } else {
                            throw new IllegalArgumentException("no any time date");
                        }
                        // short
                    } else if ((flags & 0x1000) == 0x1000) {
                        if ((flags & 0x200) == 0x200) {
                            if ((flags & 0x100) == 0x100) {
                                if ((flags & 0x80) == 0x80) {
                                    resId = R.string.ms_fmt_date_short_year_month_day;
                                } else {
                                    resId = R.string.ms_fmt_date_short_year_month;
                                }
                            } else
                                resId = R.string.ms_fmt_date_year;
                        } else if ((flags & 0x100) == 0x100) {
                            if ((flags & 0x80) == 0x80) {
                                resId = R.string.ms_fmt_date_short_month_day;
                            } else
                                resId = R.string.ms_fmt_date_short_month;
                        } else if ((flags & 0x80) == 0x80) {
                            resId = R.string.ms_fmt_date_day;
                        } else {
                            throw new IllegalArgumentException("no any time date");
                        }
                        // long
                    } else {
                        if ((flags & 0x200) == 0x200) {
                            if ((flags & 0x100) == 0x100) {
                                if ((flags & 0x80) == 0x80) {
                                    resId = R.string.ms_fmt_date_long_year_month_day;
                                } else
                                    resId = R.string.ms_fmt_date_long_year_month;
                            } else {
                                resId = R.string.ms_fmt_date_year;
                            }
                        } else if ((flags & 0x100) == 0x100) {
                            if ((flags & 0x80) == 0x80) {
                                resId = R.string.ms_fmt_date_long_month_day;
                            } else {
                                resId = R.string.ms_fmt_date_long_month;
                            }
                        } else {
                            if ((flags & 0x80) == 0x80) {
                                resId = R.string.ms_fmt_date_day;
                            } else {
                                throw new IllegalArgumentException("no any time date");
                            }
                        }
                    }
                    // The resource text replaces a single placeholder character, so the expanded
                    // pattern can be longer than the source.
                    fmtBuf.append(context.getString(resId));
                    break;

                // The time resource depends on bits 8, 4, 2 and 1, whose resources are named for
                // hour, minute, second and millisecond. For the flags built in this method none of
                // these bits is set, so a 'T' in ms_fmt_date reaches the IllegalArgumentException
                // below.
                case 'T':
                    int newFlags;
                    // with 0x4000 set, trailing time fields that are zero are dropped
                    if ((flags & 0x4000) == 0x4000 && ((flags & 1) != 1 || instance.get(22) == 0)
                            && (flags & 0xe) != 0) {
                        // Trailing fields are dropped in the order 1, 2, 4, and each later step
                        // runs only if the earlier one did. Bit 1 is cleared when calendar field
                        // 22 is 0 or bit 1 was already off. Bit 2 is cleared the same way using
                        // field 21. Bit 4 is cleared only when field 20 is 0 and bit 8 is set.
                        // Each step requires a higher bit to remain, so at least one time field
                        // survives.
                        newFlags = flags & ~1;
                        if (((newFlags & 2) != 2 || instance.get(21) == 0) && (newFlags & 0xc) != 0) {
                            newFlags &= ~2;
                            if (instance.get(20) == 0 && (newFlags & 8) != 0) {
                                newFlags &= ~4;
                            }
                        }
                    } else {
                        // Always taken for the flags built in this method, since 0x4000 is never
                        // set there.
                        newFlags = flags;
                    }

                    // With bit 8 set, 0x10 selects the ms_fmt_time_12hour resources over the
                    // 24hour ones. Within the 12-hour resources, 0x40 selects the variants without
                    // the _pm suffix.
                    if ((newFlags & 8) == 8) {
                        if ((newFlags & 0x10) == 0x10) {
                            if ((newFlags & 0x40) == 0x40) {
                                if ((newFlags & 4) == 4) {
                                    if ((newFlags & 2) == 2) {
                                        if ((newFlags & 1) == 1) {
                                            resId = R.string.ms_fmt_time_12hour_minute_second_millis;
                                        } else
                                            resId = R.string.ms_fmt_time_12hour_minute_second;
                                    } else
                                        resId = R.string.ms_fmt_time_12hour_minute;
                                } else
                                    resId = R.string.ms_fmt_time_12hour;
                            } else {
                                if ((newFlags & 4) == 4) {
                                    if ((newFlags & 2) == 2) {
                                        if ((newFlags & 1) == 1) {
                                            resId = R.string.ms_fmt_time_12hour_minute_second_millis_pm;
                                        } else
                                            resId = R.string.ms_fmt_time_12hour_minute_second_pm;
                                    } else
                                        resId = R.string.ms_fmt_time_12hour_minute_pm;
                                } else
                                    resId = R.string.ms_fmt_time_12hour_pm;
                            }
                        } else {
                            if ((newFlags & 4) == 4) {
                                if ((newFlags & 2) == 2) {
                                    if ((newFlags & 1) == 1) {
                                        resId = R.string.ms_fmt_time_24hour_minute_second_millis;
                                    } else {
                                        resId = R.string.ms_fmt_time_24hour_minute_second;
                                    }
                                } else {
                                    resId = R.string.ms_fmt_time_24hour_minute;
                                }
                            } else {
                                resId = R.string.ms_fmt_time_24hour;
                            }
                        }
                    } else {
                        // Without bit 8, the highest remaining bit picks the resource: 4 first,
                        // then 2, then 1 alone. With none of them set the call throws.
                        if ((newFlags & 4) == 4) {
                            if ((newFlags & 2) == 2) {
                                if ((newFlags & 1) == 1) {
                                    resId = R.string.ms_fmt_time_minute_second_millis;
                                } else {
                                    resId = R.string.ms_fmt_time_minute_second;
                                }
                            } else {
                                resId = R.string.ms_fmt_time_minute;
                            }
                        } else if ((newFlags & 2) == 2) {
                            if ((newFlags & 1) == 1) {
                                resId = R.string.ms_fmt_time_second_millis;
                            } else {
                                resId = R.string.ms_fmt_time_second;
                            }
                        } else if ((newFlags & 1) == 1) {
                            resId = R.string.ms_fmt_time_millis;
                        } else {
                            throw new IllegalArgumentException("no any time date");
                        }
                    }

                    fmtBuf.append(context.getString(resId));
                    break;

                // The short weekday resource is used only when 0x2000 is set, which the flags here
                // never are.
                case 'W':
                    if ((flags & 0x2000) == 0x2000) {
                        resId = R.string.ms_fmt_weekday_short;
                    } else {
                        resId = R.string.ms_fmt_weekday_long;
                    }
                    fmtBuf.append(context.getString(resId));
                    break;
                // Separators and any literal text are copied into the expanded pattern unchanged.
                default:
                    fmtBuf.append(charAt);
                    break;
            }
        }

        // CalendarCompat.format receives the expanded pattern and writes into stringBuilder.
        // fmtBuf is released only after this call, because format reads it.
        instance.format(context, stringBuilder, fmtBuf);

        Pools.stringBuilderPool().release(fmtBuf);

        calendarPool.release(instance);

        // The text is copied out before the builder goes back to the pool for reuse.
        String result = stringBuilder.toString();

        Pools.stringBuilderPool().release(stringBuilder);

        return result;
    }

    /**
     * Formats timeMillis with a caller-supplied CalendarCompat pattern, skipping placeholder
     * expansion. Unlike formatDateTime, it does not set the pooled calendar's time zone.
     */
    public static String formatDateTimeWithPattern(Context context, long timeMillis, String pattern) {
        CalendarCompat calendarCompat = calendarPool.acquire();
        calendarCompat.setTimeInMillis(timeMillis);
        String result = calendarCompat.format(context, pattern);
        calendarPool.release(calendarCompat);
        return result;
    }
}
