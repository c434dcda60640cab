/*
 * Holds a command's exit code and output with a kind flag; the constructor takes code before kind.
 * Kind 1 keeps output as given, any other kind trims it and maps null to an empty string, and
 * isSuccess means code 0 for every kind.
 */
package app.actions;

public final class CommandResult {
    public final int kind;
    public final int code;
    public final String output;

    public CommandResult(int code, int kind, String output) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                this.code = code;
                this.output = output;
                break;
            }
            default: {
                this.code = code;
                this.output = output == null ? "" : output.trim();
            }
        }
    }

    public final boolean isSuccess() {
        switch (this.kind) {
            case 0: {
                return this.code == 0;
            }
            default: {
                return this.code == 0;
            }
        }
    }
}
