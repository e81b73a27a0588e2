// Stand-in host's main: the server console on standard input, 20 ticks a second.
package standin.host;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        Host host = Host.start(Path.of("").toAbsolutePath());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> read(lines), "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (host.server().method_3806()) {
            try {
                for (String line; host.server().method_3806() && (line = lines.poll()) != null; ) host.run(line);
                if (host.server().method_3806()) host.tick();
            } catch (RuntimeException e) { e.printStackTrace(); }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            // A late tick resets the schedule to now, so missed ticks are dropped; Minecraft's
            // server runs them back to back to catch up unless it is seconds behind.
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            else next = System.nanoTime();
        }
        host.stop();
        System.exit(0);
    }

    // "wait <seconds>" pauses the reading here, so piped input can leave the server time to act.
    private static void read(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.strip().split(" +");
                if (!w[0].equals("wait")) lines.add(line);
                else if (w.length == 2 && w[1].matches("\\d+(\\.\\d+)?")) Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
                else Host.print("[Server] error: Usage: wait <seconds>");
            }
        } catch (IOException | InterruptedException e) { e.printStackTrace(); }
    }
}
