/*
 * Stand-in for the AdMost SDK's init callback (admost.sdk.listener.AdMostInitListener), not
 * served by Maven.
 */
package admost.sdk.listener;

public interface AdMostInitListener {
    void onInitCompleted();

    void onInitFailed(int errorCode);
}
