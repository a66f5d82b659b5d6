package net.calridex.simpleverify;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in in a temporary folder and runs console lines, as
 * the README's console does.
 */
abstract class PluginTestBase {
    private static final Pattern CODE = Pattern.compile("Your code: (\\S+)");

    @TempDir
    Path dir;
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;

    @BeforeEach
    void start() {
        server = new StandInServer(dir.toFile(), out::add);
    }

    @AfterEach
    void stop() {
        if (server != null) server.run("stop");
        server = null;
    }

    void restart() {
        stop();
        start();
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) server.run(line);
        synchronized (out) {
            return new ArrayList<>(out.subList(from, out.size()));
        }
    }

    Path data(String file) {
        return dir.resolve("plugins/SimpleVerify/" + file);
    }

    /** Replaces text in a config file of the data folder. */
    void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(data(file));
        if (!text.contains(from)) throw new IllegalArgumentException(from + " not in " + file);
        Files.writeString(data(file), text.replace(from, to));
    }

    /** The player types /verify; returns the code shown. */
    String code(String player) {
        return codeIn(run("as " + player + " verify"));
    }

    static String codeIn(List<String> lines) {
        Matcher matcher = CODE.matcher(String.join("\n", lines));
        if (!matcher.find()) throw new AssertionError("no code in " + lines);
        return matcher.group(1);
    }
}
