/*
 * Turns a mongodb+srv host into server addresses in one static call. It derives the parent domain
 * from the host, queries the SRV records through the JNDI DNS provider, and keeps each record
 * target that lies inside that domain, paired with the port its record gives. Lookup and parse
 * failures are logged and yield an empty or partial list rather than an exception.
 */
package t3.utils.connman.mongo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.pmw.tinylog.Logger;

import com.mongodb.ServerAddress;

import app.utils.connman.MongoConnectionInfo;

/**
 * Looks up the servers of a DNS seedlist (mongodb+srv) connection in the SRV records of
 * _mongodb._tcp.&lt;host&gt;. Only hosts in the seedlist host's parent domain are taken, as the
 * seedlist specification requires.
 */
final class SrvResolver {

    private SrvResolver() {
    }

    /** The servers found; empty when the lookup fails or finds nothing. */
    static List<ServerAddress> resolve(MongoConnectionInfo mci) {
        List<ServerAddress> hosts = new ArrayList<>();
        String srvHost = mci.getSrvServer().trim();
        int dot = srvHost.indexOf('.');
        if (dot < 0) {
            Logger.warn("DNS seedlist host {0} has no domain", srvHost);
            return hosts;
        }
        // Everything after the first label is the parent domain, so cluster0.example.com gives
        // example.com; it is lower-cased so the suffix test below ignores case.
        String parentDomain = srvHost.substring(dot + 1).toLowerCase();

        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        // The provider URL names no DNS server, so the query goes to the name servers the DNS
        // provider finds configured.
        env.put("java.naming.provider.url", "dns:");
        DirContext context = null;
        try {
            context = new InitialDirContext(env);
            Attributes attributes = context.getAttributes("_mongodb._tcp." + srvHost, new String[] {"SRV"});
            Attribute srv = attributes.get("SRV");
            if (srv == null) {
                return hosts;
            }
            NamingEnumeration<?> records = srv.getAll();
            while (records.hasMore()) {
                // priority weight port target
                String[] parts = records.next().toString().trim().split("\\s+");
                if (parts.length < 4) {
                    continue;
                }
                // The trailing dot of a fully qualified name is dropped, so shard-00.example.com.
                // becomes shard-00.example.com.
                String target = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                // The leading dot makes this a subdomain test: a target of example.com itself, or
                // one like otherexample.com, is rejected.
                if (!target.toLowerCase().endsWith("." + parentDomain)) {
                    Logger.warn("Ignoring seedlist host {0}, which is outside {1}", target, parentDomain);
                    continue;
                }
                hosts.add(new ServerAddress(target, Integer.parseInt(parts[2])));
            }
        } catch (NamingException | NumberFormatException e) {
            // A port that is not a number ends the whole loop here, but hosts added before it are
            // still returned below.
            Logger.warn(e, "Failed to look up the SRV records of {0}", srvHost);
        } finally {
            if (context != null) {
                try {
                    context.close();
                } catch (NamingException e) {
                    Logger.debug(e);
                }
            }
        }
        return hosts;
    }
}
