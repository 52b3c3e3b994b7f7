/*
 * Defines product tiers, each holding an immutable feature set: PRO has every CORE feature plus
 * more, and ENTERPRISE has every PRO feature plus more. ORDERING_BY_VALUE ranks the editions as
 * CORE, PRO, ENTERPRISE, and the min, max and sorting helpers all use it.
 */
package t3.utils;

import static t3.utils.Feature.*;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public enum Edition {
    CORE(EnumSet.of(QUERY_CODE_GENERATION_MONGOSHELL, MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS, TASK_SCHEDULING
    )),


    /**
     * Because PRO reads CORE.getFeatures while the enum is being set up, CORE must be declared
     * before PRO, and PRO before ENTERPRISE.
     */
    PRO(Sets.union(CORE.getFeatures(), EnumSet.of(
            COMPARE_AND_SYNC, SCHEMA_EXPLORER, RESCHEMA, SQL_QUERY, SQL_EXPORT, SQL_IMPORT, QUERY_CODE_GENERATION_CSHARP, QUERY_CODE_GENERATION_JAVA, QUERY_CODE_GENERATION_JAVA_V3,
            QUERY_CODE_GENERATION_JAVASCRIPT, QUERY_CODE_GENERATION_PYTHON2, QUERY_CODE_GENERATION_RUBY, QUERY_CODE_GENERATION_PHP))),

    ENTERPRISE(Sets.union(PRO.getFeatures(), EnumSet.of(KERBEROS_AND_LDAP_AUTH, ENTERPRISE_URI, ORACLE_DB, SYBASE_DB,
            DB2, SQL_MIGRATION, DATA_MASKING
    )));

    /**
     * The list gives the ranking from least to most valuable, so max picks ENTERPRISE when it is
     * present.
     */
    public static final Comparator ORDERING_BY_VALUE = Orders.inOrder(Lists.newArrayList(CORE, PRO, ENTERPRISE));

    /**
     * Each constant maps to a fixed id; the default branch can only run if a constant is added
     * without a case here.
     */
    public int getSoftwareId() {
        switch(this) {
            case CORE: return 2;
            case ENTERPRISE: return 5;
            case PRO: return 7;
            default: throw new IllegalArgumentException("Unhandled switch statement.");
        }
    }

    private final Set features;

    private Edition(Set features) {
        // Sets.union returns a view, so the copy gives each edition its own fixed set that
        // hasFeature reads.
        this.features = ImmutableSet.copyOf(features);
    }

    public String getFullAppName() {
        // For PRO this gives the application name followed by " Pro".
        return AppLicense.getName() + " " + toString();
    }

    @Override
    public String toString() {
        switch(this) {
            case CORE:
                return "Core";
            case ENTERPRISE:
                return "Enterprise";
            case PRO:
                return "Pro";
            default:
                return super.toString();
        }
    }

    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    public Set getFeatures() {
        return features;
    }

    /**
     * Returns an empty Optional when the collection is empty.
     */
    public static Optional getMostValuableOf(Collection editions) {
        return editions.stream().max(ORDERING_BY_VALUE);
    }

    public static Optional getLeastValuableOf(Collection editions) {
        return editions.stream().min(ORDERING_BY_VALUE);
    }

    public static List valuesOrderedFromMostToLeastValuable() {
        return valuesOrderedFromMostToLeastValuable(EnumSet.allOf(Edition.class));
    }

    /**
     * Duplicates are removed first and the reversed ordering puts the most valuable first, so
     * [PRO, CORE, PRO] becomes [PRO, CORE].
     */
    public static List valuesOrderedFromMostToLeastValuable(Collection editions) {
        return (List) editions.stream().distinct().sorted(ORDERING_BY_VALUE.reversed()).collect(Collectors.toList());
    }



}
