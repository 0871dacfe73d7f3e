// Stand-in for Play services' FusedLocationProviderClient: its updates come from the platform
// android.location.LocationManager (see LocationRegistration).
package location;

import android.content.Context;

import client.ApiClient;
import client.ApiOptions;
import client.ClientSettings;
import common.ApiDescriptor;

public final class FusedLocationClient extends ApiClient {
    public static final ApiDescriptor API = new ApiDescriptor("LocationServices.API");

    public FusedLocationClient(Context context, Object activity, ApiDescriptor api, ApiOptions options, ClientSettings settings) {
        super(context, activity, api, options, settings);
    }
}
