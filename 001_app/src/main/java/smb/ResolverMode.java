/*
 * Enumerates the four resolver modes: WINS, BCAST, DNS and LMHOSTS.
 */
package smb;

public enum ResolverMode {
    RESOLVER_WINS,
    RESOLVER_BCAST,
    RESOLVER_DNS,
    RESOLVER_LMHOSTS
}
