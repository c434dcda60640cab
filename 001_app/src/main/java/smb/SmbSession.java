/*
 * Exposes the objects a session works with, including its parent session, so callers can walk up
 * the chain.
 */
package smb;

public interface SmbSession {
    SmbLock lock();

    SmbPipe pipe();

    core.BufferHandle handleBuffer();

    core.InfoHandle handleInfo();

    core.NotifyHandle handleNotify();

    SmbSession parentSession();

    SmbResolver resolver();

    TreeConnection treeConnection();
}
