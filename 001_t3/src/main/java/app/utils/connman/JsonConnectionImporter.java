package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.pmw.tinylog.Logger;


/**
 * base for importers that parse a JSON document with a "connections" list; subclasses
 * convert each entry of that list according to their schema.
 */
public abstract class JsonConnectionImporter extends AbstractImportSource
{
    /**
     * Returns an empty list when nothing is found; parse and cast problems become
     * ConnectionImportException.
     */
    @Override
    public List parseConnections( final String name ) throws ConnectionImportException
    {
        final List connections = new ArrayList<>();
        try
        {
            // convert each entry of the document's connections list
            this.parseDocument( name ).forEach( document -> connections.addAll( this.extractConnections( ( Map ) document ) ) );

            // remove any and all null connections
            connections.removeIf( ( connection -> connection == null ) );

            // record the # connections and return them
            if ( ! connections.isEmpty() )
            {
                Logger.debug( "Found " + connections.size() + " connections for import" );
            }
            else
            {
                return Collections.emptyList();
            }
        }
        catch ( final ClassCastException | JsonParseException | NullPointerException ex )
        {
            throw new ConnectionImportException( ex );
        }

        return connections;
    }

    protected abstract List extractConnections( final Map document );


    /**
     * parses a json string and returns its "connections" list.
     *
     * @param json the json string to parse
     * @return the connections list, or null if the document has none
     * @throws JsonParseException if the data is not valid json
     */
    private List parseDocument( final String json ) throws JsonParseException
    {
        final Document parsedDoc = Document.parse( json );
        if ( parsedDoc.containsKey( "connections" ) && parsedDoc.get( "connections" ) instanceof List )
            return ( List )parsedDoc.get( "connections" );

        return null;
    }


    /**
     * Walks nested lists and maps. Integer args index into lists, other args are map keys.
     * Returns null as soon as a step yields null, or if the structure does not match.
     *
     * @param tree the tree to traverse
     * @param args the path, eg getPath( result, "foo", 0, "baz" );
     * @return the value at the path, or null
     */
    static Object getPath( Object tree, final Object... args )
    {
        // Integer path steps index into lists and all other steps are map keys, e.g. ("servers",
        // 0, "host").
        try
        {
            for ( final Object arg : args )
            {
                if ( arg instanceof Integer )
                {
                    tree = ( ( List ) tree ).get( ( Integer ) arg );
                }
                else
                {
                    tree = ( ( Map ) tree ).get( String.valueOf( arg ) );
                }

                // we couldn't find it
                if ( tree == null )
                    return null;
            }

            return tree;
        }
        catch ( ClassCastException | IndexOutOfBoundsException e )
        {
            // the structure doesn't match the path; log it and return null
            Logger.warn( e, "Unexpected schema: Not found: {0}", Arrays.asList( args ) );
        }

        return null;
    }


    /**
     * Boolean-aware version of {@link #getPath(Object, Object...)}. Also handles strings containing "true".
     * Returns false if the value is missing.
     *
     * @param tree the tree to traverse
     * @param args the path
     * @return the value as a Boolean
     */
    static Boolean getBoolean( final Object tree, final Object... args )
    {
        final Object returned = getPath( tree, args );

        if ( returned instanceof Boolean )
            return ( Boolean ) returned;
        
        // Non-boolean values count as true only if their text parses as "true", ignoring case;
        // missing values give false.
        return returned != null && Boolean.parseBoolean( returned.toString() );
    }
    

    /**
     * String-aware version of {@link #getPath(Object, Object...)}.
     *
     * @param tree the tree to traverse
     * @param args the path
     * @return the value converted to a String
     */
    static String getString( final Object tree, final Object... args )
    {
        // A missing value gives the empty string, so callers can trim and test it directly.
        final Object value = getPath( tree, args );
        return value == null ? "" : value.toString();
    }


    /**
     * Integer-aware version of {@link #getPath(Object, Object...)}. Handles values that have
     * been parsed as Integers as well as string representations. Returns null if the value is
     * missing or not a number.
     *
     * @param tree the tree to traverse
     * @param args the path
     * @return the value as an Integer, or null
     */
    static Integer getInteger(final Object tree, final Object... args )
    {
        final Object value = getPath( tree, args );
        if ( value instanceof Integer )
            return ( ( Integer ) value ).intValue();

        try
        {
            // Strings like " 42 " parse to 42; a missing value throws a NullPointerException that
            // is caught, so null is returned.
            return Integer.parseInt( value.toString().trim() );
        }
        catch ( NumberFormatException | NullPointerException fallback ) {}

        return null;
    }
}
