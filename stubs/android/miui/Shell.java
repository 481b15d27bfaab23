package android.miui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the ROM's privileged shell: chmod of a file, through java.nio.
 */
public class Shell {
    /**
     * mode as in chmod, e.g. 493 (0755) or 502 (0766); false when the file's permissions can't be
     * set.
     */
    public static boolean chmod(String path, int mode) {
        // Bit 8 (0400) is the owner's read, down to bit 0 (0001), the others' execute.
        PosixFilePermission[] bits = PosixFilePermission.values();
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < 9; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
            return true;
        } catch (IOException | UnsupportedOperationException | SecurityException e) {
            return false;
        }
    }
}
