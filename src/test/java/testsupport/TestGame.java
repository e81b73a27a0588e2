package testsupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;
import standin.host.Host;

/**
 * Starts the stand-in host with both mods in a fresh game folder (one per test JVM; Surefire forks
 * one per test class) and plays its console, as the README's start command does.
 */
public final class TestGame {

    public static Host host;
    public static Path dir;

    private TestGame() {}

    public static Host start() throws Exception {
        return start(Map.of());
    }

    /** Like start(), with files (path in the game folder to text) written there first. */
    public static Host start(Map<String, String> files) throws Exception {
        dir = Files.createTempDirectory("game");
        for (Map.Entry<String, String> f : files.entrySet()) {
            Files.createDirectories(dir.resolve(f.getKey()).getParent());
            Files.writeString(dir.resolve(f.getKey()), f.getValue());
        }
        host = Host.start(dir);
        return host;
    }

    /** Runs one console line and returns what it printed, after settling any work it queued. */
    public static String run(String line) throws Exception {
        int from = host.output().size();
        host.run(line);
        ticks(2);
        drain();
        List<String> lines = new ArrayList<>(host.output().subList(from, host.output().size()));
        return String.join("\n", lines);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    /** Waits for PlayerGuard's background writes. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        PlayerGuardExecutor.submit(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** The first column of the first row of a query on PlayerGuard's database. */
    public static String query(String sql) throws SQLException {
        synchronized (Database.LOCK) {
            try (Statement st = Database.get().createStatement(); ResultSet rs = st.executeQuery(sql)) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
