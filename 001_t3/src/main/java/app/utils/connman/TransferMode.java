/*
 * Modes of operation handed to the connection dialog, each with a readable label.
 */
package app.utils.connman;

public enum TransferMode
{
    MIGRATION_TO_SQL,
    MIGRATION_FROM_SQL,
    SQL_IMPORT,
    SQL_EXPORT,
    OTHER;

    @Override
    public String toString()
    {
        switch ( this )
        {
            case MIGRATION_TO_SQL:
                {
                    return "Migration to SQL";
                }

            case MIGRATION_FROM_SQL:
                {
                    return "Migration from SQL";
                }

            case SQL_IMPORT:
                {
                    return "SQL Import";
                }

            case SQL_EXPORT:
                {
                    return "SQL Export";
                }
        }
        // OTHER has no case in the switch, so it falls out of it to this generic label.
        return "This feature";
    }
}
