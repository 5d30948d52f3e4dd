package guest.app;

/**
 * Guest code: a receiver declared in the guest's ":remote" process.
 */
public class RemoteReceiver extends PingReceiver {
}
