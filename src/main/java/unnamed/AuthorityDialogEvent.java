/*
 * Event pairing an authority type with a message code; LockScreenManager acts only on type 2.
 */
package unnamed;

public class AuthorityDialogEvent {
    public int authorityType;
    public int message;

    public AuthorityDialogEvent(int authorityType, int message) {
        this.authorityType = authorityType;
        this.message = message;
    }
}
