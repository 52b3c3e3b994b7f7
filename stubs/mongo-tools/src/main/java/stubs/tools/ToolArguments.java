/*
 * Splits the command line into option values, flags and positional paths, and builds a connection
 * string from them unless --uri is given. Written streams are gzipped under --gzip, and files that
 * end in .gz are read through gzip. run parses, connects, runs the tool body and then closes the
 * client.
 */
package stubs.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

/**
 * Replacement for MongoDB's command line tools (part of stubs/mongo-tools): the command line of
 * mongodump and mongorestore as the client passes it ("--db=shop" or "--host 127.0.0.1:27017",
 * flags and input paths), the connection it names, and the --gzip streams.
 */
final class ToolArguments {

    private static final Set<String> WITH_VALUE = Set.of("--host", "--port", "--username", "--password",
            "--authenticationDatabase", "--uri", "--db", "--collection", "--out", "--archive", "--queryFile", "--dir");

    private final Map<String, String> values = new HashMap<>();
    private final List<String> positional = new ArrayList<>();

    ToolArguments(String[] args, Set<String> flags) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            String name = arg.startsWith("--") && eq > 0 ? arg.substring(0, eq) : arg;
            // Single-dash short forms such as -d, which the real tools accept, are kept here as
            // positional arguments.
            if (!arg.startsWith("--")) {
                positional.add(arg);
            } else if (WITH_VALUE.contains(name)) {
                values.put(name, eq > 0 ? arg.substring(eq + 1) : args[++i]);
            } else if (flags.contains(name)) {
                values.put(name, "");
            } else {
                // Any option outside WITH_VALUE and the tool's flags is refused, though the real
                // tools also accept others such as --quiet and --verbose.
                throw new IllegalArgumentException("error parsing command line options: unknown option " + name);
            }
        }
    }

    String get(String name) {
        return values.get(name);
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    List<String> positional() {
        return positional;
    }

    /** A client for --uri, or for --host with the credentials and TLS flags. */
    MongoClient connect() {
        String uri = get("--uri");
        if (uri == null) {
            StringBuilder sb = new StringBuilder("mongodb://");
            if (has("--username")) {
                sb.append(encode(get("--username")));
                if (has("--password")) {
                    sb.append(':').append(encode(get("--password")));
                }
                sb.append('@');
            }
            String host = values.getOrDefault("--host", "localhost");
            // "replicaSet/host1,host2" names the set before its members
            int slash = host.indexOf('/');
            sb.append(slash >= 0 ? host.substring(slash + 1) : host);
            if (has("--port") && !host.contains(":")) {
                sb.append(':').append(get("--port"));
            }
            sb.append("/?");
            if (slash >= 0) {
                sb.append("replicaSet=").append(host, 0, slash).append('&');
            }
            if (has("--ssl")) {
                sb.append("ssl=true&");
            }
            if (has("--authenticationDatabase")) {
                sb.append("authSource=").append(encode(get("--authenticationDatabase")));
            }
            uri = sb.toString();
        }
        return new MongoClient(new MongoClientURI(uri));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    OutputStream write(Path file) throws IOException {
        OutputStream out = Files.newOutputStream(file);
        return has("--gzip") ? new GZIPOutputStream(out) : out;
    }

    static InputStream read(Path file) throws IOException {
        InputStream in = Files.newInputStream(file);
        return file.toString().endsWith(".gz") ? new GZIPInputStream(in) : in;
    }

    /** Runs a tool: its lines go to standard error as the real tools print them; a failure ends with "Failed: ". */
    static void run(String[] args, Set<String> flags, String usage, ToolBody body) {
        if (List.of(args).contains("--help")) {
            System.out.println(usage);
            flags.stream().sorted().forEach(f -> System.out.println("      " + f));
            WITH_VALUE.stream().sorted().forEach(f -> System.out.println("      " + f + "=<value>"));
            return;
        }
        // the driver's own log lines would be read as the tool's output
        java.util.logging.Logger.getLogger("org.mongodb.driver").setLevel(java.util.logging.Level.WARNING);
        try {
            ToolArguments arguments = new ToolArguments(args, flags);
            try (MongoClient client = arguments.connect()) {
                body.run(arguments, client);
            }
        } catch (Exception e) {
            System.err.println("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    interface ToolBody {
        void run(ToolArguments arguments, MongoClient client) throws Exception;
    }
}
