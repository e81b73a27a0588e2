/*
 * Packs one player's files from three directories under the world folder into an in-memory zip,
 * and unpacks such a zip back into place. backup() picks files whose names start with the player's
 * UUID and names each entry "dir/filename", so restore() can resolve entry names against the same
 * world folder and land each file in its original directory. restore() writes every entry through
 * a ".tmp" file and keeps the old file as ".bak", and backup() skips both suffixes so those side
 * files are never captured.
 */
package net.renroza.playerguard.snapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.renroza.playerguard.PlayerGuardMod;

public final class CobblemonDataBackup {

    /**
     * Paths relative to the world folder; "cobblenav/spawndata" is two levels deep, so its zip
     * entries carry both levels, e.g. "cobblenav/spawndata/<uuid>.json".
     */
    private static final String[] RELATIVE_DIRS = {"cobblemonplayerdata", "pokedex", "cobblenav/spawndata"};

    private CobblemonDataBackup() {}

    /**
     * True as soon as one of the directories exists; files inside are not checked.
     */
    public static boolean isPresent(Path worldFolder) {
        for (String rel : RELATIVE_DIRS) {
            if (Files.isDirectory(worldFolder.resolve(rel))) return true;
        }
        return false;
    }

    /**
     * Collects every file whose name starts with the UUID string, but for the .bak and .tmp
     * siblings that restore() writes. Returns null both on an I/O error and when nothing matched,
     * so callers store null rather than an empty zip.
     */
    public static byte[] backup(Path worldFolder, UUID uuid) {
        String needle = uuid.toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean wrote = false;
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (String rel : RELATIVE_DIRS) {
                Path dir = worldFolder.resolve(rel);
                if (!Files.isDirectory(dir)) continue;
                File[] hits = dir.toFile().listFiles((d, n) -> n.startsWith(needle) && !n.endsWith(".bak") && !n.endsWith(".tmp"));
                // listFiles yields null when the directory cannot be read, so that directory is
                // skipped instead of failing the whole backup.
                if (hits == null) continue;
                for (File f : hits) {
                    // The entry name keeps the relative directory so restore() can put the file
                    // back where it came from.
                    zos.putNextEntry(new ZipEntry(rel + "/" + f.getName()));
                    Files.copy(f.toPath(), zos);
                    zos.closeEntry();
                    wrote = true;
                }
            }
        } catch (IOException e) {
            PlayerGuardMod.LOGGER.warn("PlayerGuard: failed to back up Cobblemon data for {}", uuid, e);
            return null;
        }
        return wrote ? bytes.toByteArray() : null;
    }

    public static void restore(Path worldFolder, byte[] zip) {
        // A null blob means backup() found nothing, so there is nothing to write.
        if (zip == null) return;
        // Normalised absolute root, compared against each normalised destination so names
        // containing ".." are caught.
        Path root = worldFolder.toAbsolutePath().normalize();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                Path dest = worldFolder.resolve(entry.getName());
                // Skip entries that would land outside the world folder
                if (!dest.toAbsolutePath().normalize().startsWith(root)) {
                    zis.closeEntry();
                    continue;
                }
                // Creates missing directories, including both levels of "cobblenav/spawndata".
                Files.createDirectories(dest.getParent());
                if (Files.exists(dest)) {
                    // Only the latest previous version is kept; an older ".bak" is replaced.
                    Files.copy(dest, dest.resolveSibling(dest.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                }
                // Writing to a sibling ".tmp" and then moving it means the destination is never
                // left half-written.
                Path tmp = dest.resolveSibling(dest.getFileName() + ".tmp");
                try (OutputStream os = Files.newOutputStream(tmp)) {
                    zis.transferTo(os);
                }
                // If the file system cannot do an atomic move, the IOException ends the loop;
                // files restored before that stay written.
                Files.move(tmp, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                zis.closeEntry();
            }
        } catch (IOException e) {
            PlayerGuardMod.LOGGER.error("PlayerGuard: failed to restore Cobblemon data", e);
        }
    }
}
