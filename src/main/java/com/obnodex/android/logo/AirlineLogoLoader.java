package com.obnodex.android.logo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnodex.android.logo.request.AirlineLogoRequest;
import com.obnodex.android.utils.Utils;

/**
 * Shows an airline's logo in a view through the app's image loader (set up by App), picking the
 * logo image of the requested width.
 */
public class AirlineLogoLoader {

	public void load(AirlineLogoRequest request) {
		String url = Utils.getAirlineLogoUrl(request.getWidth(), request.getAirlineCode());
		ImageLoader.getInstance().displayImage(url, request.getImageView(), request.getLoadingListener());
	}
}
