/*
 * Keeps an ordered, mutable list of command line arguments and reads settings out of it by name.
 * When a name appears more than once, lookups return the last occurrence and setArgument replaces
 * that same one, so the later argument wins. Database, collection and archive come from
 * MongodumpFlag names, while the URI is looked up by the literal "--uri". toMap and fromMap save
 * the list as name/value maps, and toString joins the arguments with spaces.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import t3.dump.MongodumpFlag;
import t3.utils.CommandArgument;

/**
 * The command line arguments given to mongodump or mongorestore, in order.
 */
public class FormatArguments {

    /**
     * The list given to the constructor is kept as is and also returned by getArguments, so
     * changes through either side show in both.
     */
    private final List<CommandArgument> arguments;

    public FormatArguments() {
        this(null);
    }

    public FormatArguments(List<CommandArgument> arguments) {
        // A null list becomes an empty ArrayList; a list passed in must be modifiable, since add,
        // setArgument and addAll write to it.
        this.arguments = arguments != null ? arguments : new ArrayList<>();
    }

    public void add(CommandArgument argument) {
        arguments.add(argument);
    }

    /**
     * Replaces the last argument of the same name, else adds the argument.
     */
    public void setArgument(CommandArgument argument) {
        // Searches from the end so it replaces the same occurrence that getArgument would return.
        for (int i = arguments.size() - 1; i >= 0; i--) {
            if (arguments.get(i).getName().equals(argument.getName())) {
                arguments.set(i, argument);
                return;
            }
        }
        arguments.add(argument);
    }

    public void addAll(List<CommandArgument> more) {
        arguments.addAll(more);
    }

    public List<CommandArgument> getArguments() {
        return arguments;
    }

    /**
     * The last argument with the given name.
     */
    public Optional<CommandArgument> getArgument(String name) {
        // Keeps scanning past each match so the last one wins, e.g. "--db a --db b" gives b.
        CommandArgument found = null;
        for (CommandArgument a : arguments) {
            if (a.getName().equals(name)) {
                found = a;
            }
        }
        return Optional.ofNullable(found);
    }

    public Optional<CommandArgument> getOption(MongodumpFlag flag) {
        return getArgument(flag.getFlag());
    }

    public boolean has(MongodumpFlag flag) {
        return getOption(flag).isPresent();
    }

    private String valueOf(String name) {
        // Null when no argument of that name exists.
        return getArgument(name).map(CommandArgument::getValue).orElse(null);
    }

    public String getDatabaseName() {
        return valueOf(MongodumpFlag.DATABASE.getFlag());
    }

    public String getCollectionName() {
        return valueOf(MongodumpFlag.COLLECTION.getFlag());
    }

    public String getUri() {
        return valueOf("--uri");
    }

    public boolean isArchive() {
        return has(MongodumpFlag.ARCHIVE);
    }

    /**
     * A restore of a whole folder: no single collection is named.
     */
    public boolean isDirectory() {
        // True for e.g. an argument list naming only a database, or naming nothing, without an
        // archive flag.
        return !isArchive() && getCollectionName() == null;
    }

    /**
     * A target database is named.
     */
    public boolean isValid() {
        return getDatabaseName() != null;
    }

    /**
     * A dump of every database: none is named.
     */
    public boolean isFullExport() {
        // Always the opposite of isValid, since both test only whether a database is named.
        return getDatabaseName() == null;
    }

    public boolean isSingleDatabase() {
        return getDatabaseName() != null && getCollectionName() == null;
    }

    public Map toMap() {
        List<Map> list = new ArrayList<>();
        for (CommandArgument a : arguments) {
            Map m = new HashMap();
            m.put("name", a.getName());
            // The "value" key is written only when the argument has one; fromMap then reads null
            // for it and passes that to the constructor.
            if (a.hasValue()) {
                m.put("value", a.getValue());
            }
            list.add(m);
        }
        Map map = new HashMap();
        map.put("arguments", list);
        return map;
    }

    public static FormatArguments fromMap(Map map) {
        List<CommandArgument> args = new ArrayList<>();
        if (map != null && map.get("arguments") != null) {
            for (Object o : (List) map.get("arguments")) {
                Map m = (Map) o;
                // Each entry must be a map with string values, or the casts throw
                // ClassCastException.
                args.add(new CommandArgument((String) m.get("name"), (String) m.get("value")));
            }
        }
        return new FormatArguments(args);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (CommandArgument a : arguments) {
            // A space goes between arguments only, with none before the first.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(a);
        }
        return sb.toString();
    }
}
