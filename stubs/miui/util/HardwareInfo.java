package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the ROM's memory figures: total and free memory in bytes, read from /proc/meminfo
 * (free is MemAvailable, or MemFree where the kernel has no MemAvailable); 0 when it can't be read.
 * A test that plays a phone of a given size points MEMINFO at a file of that form.
 */
public class HardwareInfo {
    public static String MEMINFO = "/proc/meminfo";

    public static long getTotalPhysicalMemory() {
        return meminfo("MemTotal");
    }

    public static long getFreeMemory() {
        long available = meminfo("MemAvailable");
        return available > 0 ? available : meminfo("MemFree");
    }

    private static long meminfo(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader(MEMINFO))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(field + ":")) {
                    // "MemTotal:       16303200 kB"
                    String[] parts = line.substring(field.length() + 1).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0L;
        }
        return 0L;
    }
}
