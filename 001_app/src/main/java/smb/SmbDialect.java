/*
 * isAtLeast compares declaration positions, so SMB311.isAtLeast(SMB210) is true and reordering the
 * entries changes every comparison. SMB1 alone has no numeric code: hasCode is false and code is
 * -1.
 */
package smb;

public enum SmbDialect {
    SMB1,
    SMB202(514),
    SMB210(528),
    SMB300(768),
    SMB302(770),
    SMB311(785);
    
    public final int code;
    public final boolean hasCode;

    SmbDialect() {
        this.hasCode = false;
        this.code = -1;
    }

    SmbDialect(int code) {
        this.hasCode = true;
        this.code = code;
    }

    public final boolean isAtLeast(SmbDialect smbDialect) {
        return ordinal() >= smbDialect.ordinal();
    }
}
