package com.tencent.tmgp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Hardware figures read from /sys and /proc.
 */
public class HardwareCheck {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /** Number of cpuN folders, or the runtime's count when /sys cannot be read. */
    public static int getNumCores() {
        File[] cpus = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }

    /** Highest cpuinfo_max_freq of all cores in kHz, 0 when none can be read. */
    public static long getCpuFrequence() {
        long max = 0;
        for (int i = 0; i < getNumCores(); i++) {
            String value = readFirstLine(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (value != null && value.trim().matches("[0-9]+")) {
                max = Math.max(max, Long.parseLong(value.trim()));
            }
        }
        return max;
    }

    /** MemTotal of /proc/meminfo in kB, 0 when it cannot be read. */
    public static long getTotalRAM() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
