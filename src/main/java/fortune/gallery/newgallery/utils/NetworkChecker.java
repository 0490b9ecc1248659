/*
 * Reports whether the device has an active network that is both available and connected, through
 * one shared instance that is created eagerly.
 */
package fortune.gallery.newgallery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker
{

    ConnectivityManager connectivityManager;
    /**
     * Result of the last check that completed; starts as false.
     */
    boolean connected = false;

    private static NetworkChecker instance = new NetworkChecker( );

    static Context appContext;

    public static NetworkChecker getInstance(Context context)
    {
        appContext = context;

        return instance;
    }



    public boolean isOnline(Context context){
        // If the lookup throws, the exception is logged and the method returns the value from the
        // last check that completed, or false if none did.
        try {
                    connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    connected  =
                            networkInfo != null &&
                                    networkInfo.isAvailable() &&
                                    networkInfo.isConnected();

        }catch (Exception e){
            System.out.println("CheckConnectivity Exception: " +e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }

}
